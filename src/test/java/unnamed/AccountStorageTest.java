/*
 * Writes one broker account through AccountStorage, checks that the account number is not readable
 * in the stored file, then reloads the file with a second instance and gets the account back. The
 * first instance writes the file on addAccount; reload brings the data back in a new instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStorageTest {

    @Test
    public void brokerAccountsSurviveTheEncryptedFile() throws Exception {
        AccountStorage storage = new AccountStorage();
        UserAccount account = new UserAccount();
        account.setConfig(storage.createDefaultGroup());
        account.setAccount("880001");
        storage.addAccount(account);

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "weituonew_shot_new.dat");
        assertTrue(file.exists());
        // ISO-8859-1 maps every byte to one character, so any file content decodes and a
        // plain-text account number would be found.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("880001"));

        AccountStorage again = new AccountStorage();
        again.reload();
        ArrayList<UserAccount> accounts = again.getAllAccounts();
        assertEquals(1, accounts.size());
        assertEquals("880001", accounts.get(0).getAccount());
    }
}
