package unnamed;

public class CommentParser {
    public interface CommentSubmitListener {
    }
}
