// Stand-in for the trading back end behind the quote/trade server (frames 11601-11999): keeps
// accounts, funds, orders, holdings and transfers, and computes every trading reply from the
// requests it gets (login with the RSA/DES key exchange, funds, limits, orders, cancels, transfers,
// password changes, the account-info lookup of frame 4302). QuoteServer hands it each request.
package standin;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

public class TradeDesk {

    static final int KIND_TABLE = QuoteServer.KIND_TABLE;
    static final int KIND_FIELDS = QuoteServer.KIND_FIELDS;
    static final int KIND_TEXT = QuoteServer.KIND_TEXT;

    public static final int OPEN_LONG = 4041;
    public static final int OPEN_SHORT = 4042;
    public static final int CLOSE_LONG = 4043;
    public static final int CLOSE_SHORT = 4044;

    public static final double TRANSFER_LIMIT = 50000;

    /** 512-bit key pair; the modulus is the one in the app's assets/pubkey.dat at offset 194. */
    static final BigInteger MODULUS = new BigInteger(
            "c502e9e1f26ec897b13ff4089cf0b7bf95425b77d27859b6483c23981065246e"
            + "c135fa10cd86e07f257f8e6979fa7763cc13be4f11772822c6c5a0ce6ed05ab9", 16);
    static final BigInteger PRIVATE_EXPONENT = new BigInteger(
            "af25dff85827d57dc6bf2c9d5ba94632b4e7c199cd2be1d6047232d2c600a559"
            + "a0abd4480a3607363b9e7db14e0d03de3d764fa4ce0de28f98341cc13e12fd9", 16);

    /** One trading reply: a field list, a dialog text or a table. */
    public static class Reply {
        public final int kind;
        /** Fields: data id -> value; text: id, title, content. */
        public final Map<String, String> text = new LinkedHashMap<String, String>();
        public QuoteServer.Table table;
        /** The instance id the reply goes to; -1 means the request's own. */
        public int instanceId = -1;

        Reply(int kind) {
            this.kind = kind;
        }
    }

    static class Instrument {
        final String code;
        final String tradeCode;
        final double unit;
        final double priceFactor;
        final double marginRate;
        double lastPrice;

        Instrument(String code, String tradeCode, double unit, double priceFactor, double marginRate, double lastPrice) {
            this.code = code;
            this.tradeCode = tradeCode;
            this.unit = unit;
            this.priceFactor = priceFactor;
            this.marginRate = marginRate;
            this.lastPrice = lastPrice;
        }

        double marginPerLot(double price) {
            return price * unit * priceFactor * marginRate;
        }
    }

    static class Order {
        int no;
        Instrument instrument;
        int action;
        double price;
        int lots;
        int filled;
        boolean cancelled;
        double frozenMargin;
        String date;
        String time;

        boolean isBuy() {
            return action == OPEN_LONG || action == CLOSE_SHORT;
        }

        boolean isOpen() {
            return action == OPEN_LONG || action == OPEN_SHORT;
        }

        boolean isCancellable() {
            return !cancelled && filled < lots;
        }
    }

    static class Position {
        final Instrument instrument;
        final boolean isLong;
        int lots;
        int closing;
        double openPrice;

        Position(Instrument instrument, boolean isLong) {
            this.instrument = instrument;
            this.isLong = isLong;
        }

        double profit() {
            double diff = instrument.lastPrice - openPrice;
            return (isLong ? diff : -diff) * lots * instrument.unit * instrument.priceFactor;
        }
    }

    static class Account {
        final String id;
        String tradePassword;
        String capitalPassword;
        double cash;
        double bank;
        final List<Order> orders = new ArrayList<Order>();
        final List<Order> fills = new ArrayList<Order>();
        final Map<String, Position> positions = new LinkedHashMap<String, Position>();
        final List<String[]> transfers = new ArrayList<String[]>();
        final List<String[]> flows = new ArrayList<String[]>();

        Account(String id) {
            this.id = id;
        }

        double margin() {
            double sum = 0;
            for (Position p : positions.values()) {
                sum += p.instrument.marginPerLot(p.openPrice) * p.lots;
            }
            return sum;
        }

        double frozen() {
            double sum = 0;
            for (Order o : orders) {
                if (o.isCancellable()) {
                    sum += o.frozenMargin;
                }
            }
            return sum;
        }

        double floatProfit() {
            double sum = 0;
            for (Position p : positions.values()) {
                sum += p.profit();
            }
            return sum;
        }

        double equity() {
            return cash + floatProfit();
        }

        double available() {
            return equity() - margin() - frozen();
        }
    }

    private final Map<String, Instrument> instruments = new HashMap<String, Instrument>();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** The trade account each app user last logged in with. */
    private final Map<String, Account> userAccounts = new HashMap<String, Account>();
    private int nextOrderNo = 1;
    private int nextSerial = 1;

    public TradeDesk() {
        // Prices here are fixed at these values, and nothing in this class changes lastPrice. So
        // margins, limits, floating profit and fill checks all run against a constant price,
        // unlike a live market, where the last price moves.
        addInstrument(new Instrument("Au(T+D)", "AUTD", 1000, 1, 0.07, 280.00));
        addInstrument(new Instrument("mAu(T+D)", "mAUTD", 100, 1, 0.07, 280.00));
        addInstrument(new Instrument("Ag(T+D)", "AGTD", 1000, 0.001, 0.07, 4000));
        addInstrument(new Instrument("Au(T+N1)", "AUTN1", 100, 1, 0.07, 281.00));
        addInstrument(new Instrument("Au(T+N2)", "AUTN2", 100, 1, 0.07, 281.50));
    }

    private void addInstrument(Instrument instrument) {
        instruments.put(instrument.code, instrument);
        instruments.put(instrument.tradeCode, instrument);
    }

    public synchronized void addAccount(String id, String tradePassword, String capitalPassword, double cash, double bank) {
        Account account = new Account(id);
        account.tradePassword = tradePassword;
        account.capitalPassword = capitalPassword;
        account.cash = cash;
        account.bank = bank;
        accounts.put(id, account);
    }

    /** The DES key a login key exchange carries: u16 little-endian random, then the key. */
    public static byte[] decryptKey(byte[] rsaText) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(MODULUS, PRIVATE_EXPONENT));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(rsaText);
    }

    public Session openSession() {
        return new Session();
    }

    /** A desk with one account (880001, trade password 111111, capital password 222222). */
    public static TradeDesk demo() {
        TradeDesk desk = new TradeDesk();
        desk.addAccount("880001", "111111", "222222", 100000, 1000000);
        return desk;
    }

    /** Answers the trading frames of the server, one session per connection. */
    public void register(QuoteServer server) {
        server.setKeyDecryptor(TradeDesk::decryptKey);
        server.addHandler(11601, 11999, (request, connection) -> {
            Session session = connection.state("trade", this::openSession);
            Reply reply = session.answer(request.frameId, request.pageId, request.params, request.data);
            if (reply == null) {
                return;
            }
            if (session.account != null) {
                synchronized (this) {
                    userAccounts.put(connection.userId, session.account);
                }
            }
            QuoteServer.Request target = reply.instanceId < 0 ? request : new QuoteServer.Request(request.packageId,
                    request.type, request.frameId, request.pageId, reply.instanceId, request.params, request.data);
            if (reply.table != null) {
                connection.replyTable(target, reply.table);
            } else {
                connection.reply(target, reply.kind, reply.text, null);
            }
        });
        server.addHandler(4302, 4302, (request, connection) -> {
            String url = String.valueOf(request.params.get("url"));
            String userId = url.replaceAll(".*[?&]userid=([^&]*).*", "$1");
            if (url.contains("reqtype=lj_query_userinfo")) {
                connection.reply(request, QuoteServer.KIND_BINARY, null, userInfo(userId).getBytes("GBK"));
            }
        });
    }

    /** The account-info lookup: the trade account the app user logged in with, as XML. */
    synchronized String userInfo(String userId) {
        Account account = userAccounts.get(userId);
        StringBuilder xml = new StringBuilder("<lj_query_userinfo><ret code=\"0\" msg=\"\"/>");
        if (account != null) {
            xml.append("<item flag=\"1\" userid_lj=\"").append(account.id).append("\" account_lj=\"").append(account.id)
                    .append("\" userid=\"").append(userId).append("\" status=\"1\" bankcode=\"0\" khzj=\"")
                    .append(money(account.equity())).append("\" khyk=\"").append(money(account.floatProfit())).append("\"/>");
        }
        return xml.append("</lj_query_userinfo>").toString();
    }

    /** One client connection: the account logged in on it and its pending confirmations. */
    public class Session {
        private Account account;
        private Order pendingOrder;
        /** The instrument of the session's last detail query (22316). */
        private Instrument detailed;
        private Order pendingCancel;
        private double pendingTransfer;

        /**
         * Answers one trading request; params are the request's key=value lines (ctrlid_i and
         * ctrlvalue_i pairs included), data its binary part (the login). Null means no reply.
         */
        public Reply answer(int frameId, int pageId, Map<String, String> params, byte[] data) {
            synchronized (TradeDesk.this) {
                Map<Integer, String> ctrl = controls(params);
                if (frameId == 11601 && pageId < 0 && data != null && data.length > 0) {
                    return login(data);
                }
                if (pageId == 1817) {
                    account = null;
                    return null;
                }
                if (account == null) {
                    return dialog(3000, "提示", "请先登录交易账户");
                }
                switch (pageId) {
                    case 22315:
                        return funds();
                    case 22316:
                        return instrumentInfo(ctrl.get(34563));
                    case 22317:
                        return maxLots(ctrl.get(34563), ctrl.get(34565));
                    case 22322:
                        return marginCall();
                    case 22301:
                        return prepareOrder(ctrl);
                    case 22302:
                        return submitOrder();
                    case 22306:
                        return orderTable();
                    case 22303:
                        return prepareCancel(ctrl.get(34567));
                    case 22304:
                        return submitCancel();
                    case 22307:
                        return fillTable();
                    case 22309:
                        return holdingTable();
                    case 22310:
                        return prepareTransfer(true, ctrl.get(34568), ctrl.get(34569));
                    case 22312:
                        return prepareTransfer(false, ctrl.get(34568), ctrl.get(34569));
                    case 22311:
                    case 22313:
                        return submitTransfer();
                    case 22314:
                        return table(new int[]{2141, 3658, 3659, 4020}, account.transfers);
                    case 22308:
                        return table(new int[]{2141, 4045, 4041, 4044, 4040, 2147}, account.flows);
                    case 22318:
                        return changePassword(true, ctrl);
                    case 22319:
                        return changePassword(false, ctrl);
                    default:
                        return null;
                }
            }
        }

        private Reply login(byte[] data) {
            Map<Integer, String> fields = parseLogin(data);
            Reply reply;
            Account candidate = accounts.get(fields.get(2));
            if (candidate != null && candidate.tradePassword.equals(fields.get(5))) {
                account = candidate;
                reply = dialog(3135, "登录", "登录成功");
            } else {
                reply = dialog(3136, "登录", "账号或密码错误");
            }
            String instance = fields.get(7);
            if (instance != null && instance.matches("-?\\d+")) {
                reply.instanceId = Integer.parseInt(instance);
            }
            return reply;
        }

        private Reply funds() {
            Reply reply = new Reply(KIND_FIELDS);
            double equity = account.equity();
            double available = account.available();
            double margin = account.margin() + account.frozen();
            put(reply, 2262, money(equity));
            put(reply, 2263, money(available));
            put(reply, 2264, equity > 0 ? money(100 * margin / equity) : "0.00");
            put(reply, 2272, money(Math.max(0, available)));
            put(reply, 2274, money(margin));
            put(reply, 2275, money(equity));
            return reply;
        }

        private Reply instrumentInfo(String code) {
            Instrument instrument = instruments.get(code);
            if (instrument == null) {
                return dialog(3140, "提示", "无此合约");
            }
            detailed = instrument;
            Reply reply = new Reply(KIND_FIELDS);
            put(reply, 2265, money(instrument.lastPrice * 1.1));
            put(reply, 2266, money(instrument.lastPrice * 0.9));
            put(reply, 2267, money(instrument.lastPrice));
            put(reply, 2268, String.valueOf(maxOpenLots(instrument, instrument.lastPrice)));
            put(reply, 2269, plain(instrument.unit));
            put(reply, 2270, plain(instrument.priceFactor));
            put(reply, 2271, plain(instrument.marginRate));
            return reply;
        }

        private Reply maxLots(String code, String price) {
            // Without a code (the flash-order panel sends the price alone) the instrument is the
            // one of the session's last detail query.
            Instrument instrument = code == null ? detailed : instruments.get(code);
            if (instrument == null) {
                return dialog(3140, "提示", "无此合约");
            }
            double p = isNumber(price) ? Double.parseDouble(price) : instrument.lastPrice;
            Reply reply = new Reply(KIND_FIELDS);
            put(reply, 2268, String.valueOf(maxOpenLots(instrument, p)));
            return reply;
        }

        private int maxOpenLots(Instrument instrument, double price) {
            double perLot = instrument.marginPerLot(price);
            return perLot > 0 ? (int) Math.max(0, Math.floor(account.available() / perLot)) : 0;
        }

        private Reply marginCall() {
            Reply reply = new Reply(KIND_FIELDS);
            put(reply, 2273, money(Math.max(0, account.margin() - account.equity())));
            return reply;
        }

        private Reply prepareOrder(Map<Integer, String> ctrl) {
            Instrument instrument = instruments.get(ctrl.get(34563));
            String action = ctrl.get(34564);
            String price = ctrl.get(34565);
            String lots = ctrl.get(34566);
            pendingOrder = null;
            if (instrument == null) {
                return dialog(3140, "委托失败", "委托失败：无此合约");
            }
            if (!isNumber(price) || Double.parseDouble(price) <= 0 || lots == null || !lots.matches("\\d+")
                    || Integer.parseInt(lots) <= 0 || !String.valueOf(action).matches("404[1-4]")) {
                return dialog(3140, "委托失败", "委托失败：价格或数量无效");
            }
            Order order = new Order();
            order.instrument = instrument;
            order.action = Integer.parseInt(action);
            order.price = Double.parseDouble(price);
            order.lots = Integer.parseInt(lots);
            pendingOrder = order;
            return dialog(3137, "委托确认", String.format(Locale.US, "%s %s 价格%s 数量%d手，是否确认？",
                    instrument.code, actionText(order.action), plain(order.price), order.lots));
        }

        private Reply submitOrder() {
            Order order = pendingOrder;
            pendingOrder = null;
            if (order == null) {
                return dialog(3140, "委托失败", "委托失败：没有待确认的委托");
            }
            if (order.isOpen()) {
                double margin = order.instrument.marginPerLot(order.price) * order.lots;
                if (margin > account.available()) {
                    return dialog(3140, "委托失败", "委托失败：资金不足");
                }
                order.frozenMargin = margin;
            } else {
                Position position = account.positions.get(key(order.instrument, order.action == CLOSE_LONG));
                if (position == null || position.lots - position.closing < order.lots) {
                    return dialog(3140, "委托失败", "委托失败：可平手数不足");
                }
                position.closing += order.lots;
            }
            order.no = nextOrderNo++;
            Date now = new Date();
            order.date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            order.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
            account.orders.add(order);
            // Fills happen in this stub only at this point, right after submission. An order whose
            // price does not reach the last price stays listed with nothing filled, since tryFill
            // is called nowhere else.
            tryFill(account, order);
            return dialog(3139, "委托成功", "委托成功，委托号" + order.no);
        }

        private Reply orderTable() {
            List<String[]> rows = new ArrayList<String[]>();
            for (Order o : account.orders) {
                String status = o.cancelled ? "已撤" : o.filled == o.lots ? "已成" : "已报";
                rows.add(new String[]{o.instrument.code, o.isBuy() ? "买入" : "卖出", status, plain(o.price),
                        o.isOpen() ? "开仓" : "平仓", String.valueOf(o.lots), String.valueOf(o.filled), o.time,
                        money(o.isCancellable() ? o.frozenMargin : 0), o.date, "限价", o.isCancellable() ? "1" : "0",
                        String.valueOf(o.no)});
            }
            Reply reply = table(new int[]{2102, 4059, 3000, 2110, 4056, 4058, 4062, 2140, 2111, 2139, 4091, 3001, 2945}, rows);
            reply.table.extras.put(34056, Integer.valueOf(1));
            reply.table.extras.put(34055, Integer.valueOf(0));
            return reply;
        }

        private Reply prepareCancel(String orderNo) {
            pendingCancel = null;
            for (Order o : account.orders) {
                if (String.valueOf(o.no).equals(orderNo)) {
                    if (!o.isCancellable()) {
                        break;
                    }
                    pendingCancel = o;
                    return dialog(3141, "撤单确认", "确认撤销委托" + o.no + "？");
                }
            }
            return dialog(3144, "撤单失败", "撤单失败：委托不存在或不可撤");
        }

        private Reply submitCancel() {
            Order order = pendingCancel;
            pendingCancel = null;
            if (order == null || !order.isCancellable()) {
                return dialog(3144, "撤单失败", "撤单失败：委托不存在或不可撤");
            }
            order.cancelled = true;
            if (!order.isOpen()) {
                account.positions.get(key(order.instrument, order.action == CLOSE_LONG)).closing -= order.lots - order.filled;
            }
            return dialog(3143, "撤单成功", "撤单成功，委托号" + order.no);
        }

        private Reply fillTable() {
            List<String[]> rows = new ArrayList<String[]>();
            for (Order o : account.fills) {
                Instrument i = o.instrument;
                rows.add(new String[]{i.code, actionText(o.action), plain(o.price), String.valueOf(o.lots),
                        money(o.price * o.lots * i.unit * i.priceFactor), o.time});
            }
            return table(new int[]{2102, 4056, 2128, 2129, 4062, 2142}, rows);
        }

        private Reply holdingTable() {
            List<String[]> rows = new ArrayList<String[]>();
            for (Position p : account.positions.values()) {
                String profit = money(p.profit());
                rows.add(new String[]{p.instrument.code, p.isLong ? "多" : "空", String.valueOf(p.lots - p.closing),
                        String.valueOf(p.lots), plain(p.openPrice), profit, plain(p.openPrice), profit,
                        plain(p.instrument.lastPrice)});
            }
            return table(new int[]{2102, 4065, 4067, 4066, 4068, 4086, 4085, 4069, 4064}, rows);
        }

        private Reply prepareTransfer(boolean in, String password, String amount) {
            pendingTransfer = 0;
            if (!account.capitalPassword.equals(password)) {
                return dialog(3147, "转账失败", "资金密码错误");
            }
            if (!isNumber(amount) || Double.parseDouble(amount) <= 0) {
                return dialog(3147, "转账失败", "转账金额无效");
            }
            double value = Double.parseDouble(amount);
            if (in && value > TRANSFER_LIMIT) {
                return dialog(3147, "转账失败", "单笔转入不能超过" + plain(TRANSFER_LIMIT) + "元");
            }
            if (value > (in ? account.bank : account.available())) {
                return dialog(3147, "转账失败", in ? "银行余额不足" : "可转出资金不足");
            }
            pendingTransfer = in ? value : -value;
            return dialog(3146, "转账确认", (in ? "银行转入" : "转出到银行") + money(value) + "元，是否确认？");
        }

        private Reply submitTransfer() {
            double value = pendingTransfer;
            pendingTransfer = 0;
            if (value == 0) {
                return dialog(3147, "转账失败", "没有待确认的转账");
            }
            // The bank side is only the account's own bank field. A confirmed transfer moves the
            // amount between cash and bank at once and is always recorded as successful, with no
            // bank to accept or refuse it.
            account.cash += value;
            account.bank -= value;
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            String direction = value > 0 ? "银行转入" : "转出到银行";
            account.transfers.add(new String[]{now, direction, money(Math.abs(value)), "成功"});
            flow(account, now, direction, value);
            return dialog(3148, "转账成功", direction + money(Math.abs(value)) + "元成功");
        }

        private Reply changePassword(boolean trade, Map<Integer, String> ctrl) {
            String current = trade ? account.tradePassword : account.capitalPassword;
            String newPassword = ctrl.get(34572);
            if (!current.equals(ctrl.get(34571))) {
                return dialog(3150, "修改失败", "原密码错误");
            }
            if (newPassword == null || newPassword.length() == 0 || !newPassword.equals(ctrl.get(34573))) {
                return dialog(3150, "修改失败", "两次输入的新密码不一致");
            }
            if (trade) {
                account.tradePassword = newPassword;
            } else {
                account.capitalPassword = newPassword;
            }
            return dialog(3151, "修改成功", "密码修改成功");
        }

        private Reply table(int[] ids, List<String[]> rows) {
            String[][] values = new String[ids.length][rows.size()];
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < ids.length; c++) {
                    values[c][r] = rows.get(r)[c];
                }
            }
            Reply reply = new Reply(KIND_TABLE);
            reply.table = new QuoteServer.Table(ids, values);
            return reply;
        }
    }

    /** Fills a resting order when the latest price reaches it (a buy at or above, a sell at or below). */
    private void tryFill(Account account, Order order) {
        double last = order.instrument.lastPrice;
        if (order.isBuy() ? order.price < last : order.price > last) {
            return;
        }
        int lots = order.lots - order.filled;
        // All remaining lots fill in one step at the order's own price. An exchange may fill an
        // order in parts over time.
        order.filled = order.lots;
        Instrument instrument = order.instrument;
        String positionKey = key(instrument, order.action == OPEN_LONG || order.action == CLOSE_LONG);
        Position position = account.positions.get(positionKey);
        if (order.isOpen()) {
            if (position == null) {
                position = new Position(instrument, order.action == OPEN_LONG);
                account.positions.put(positionKey, position);
            }
            position.openPrice = (position.openPrice * position.lots + order.price * lots) / (position.lots + lots);
            position.lots += lots;
        } else {
            double diff = order.price - position.openPrice;
            double profit = (position.isLong ? diff : -diff) * lots * instrument.unit * instrument.priceFactor;
            account.cash += profit;
            position.lots -= lots;
            position.closing -= lots;
            if (position.lots == 0) {
                account.positions.remove(positionKey);
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            flow(account, now, "平仓盈亏", profit);
        }
        account.fills.add(order);
    }

    private void flow(Account account, String time, String business, double amount) {
        account.flows.add(new String[]{time, business, money(amount), money(account.cash), "", String.valueOf(nextSerial++)});
    }

    static String key(Instrument instrument, boolean isLong) {
        return instrument.code + (isLong ? "+" : "-");
    }

    static String actionText(int action) {
        switch (action) {
            case OPEN_LONG:
                return "买入开仓";
            case OPEN_SHORT:
                return "卖出开仓";
            case CLOSE_LONG:
                return "卖出平仓";
            default:
                return "买入平仓";
        }
    }

    static Map<Integer, String> controls(Map<String, String> params) {
        Map<Integer, String> ctrl = new HashMap<Integer, String>();
        if (params != null) {
            for (int i = 0; params.containsKey("ctrlid_" + i); i++) {
                String id = params.get("ctrlid_" + i).trim();
                if (id.matches("\\d+")) {
                    String value = params.get("ctrlvalue_" + i);
                    ctrl.put(Integer.valueOf(id), value == null ? null : value.trim());
                }
            }
        }
        return ctrl;
    }

    /** Login body: u8 count, then per field u8 tag (the first followed by a 0 byte), u16 LE length, bytes. */
    static Map<Integer, String> parseLogin(byte[] data) {
        Map<Integer, String> fields = new HashMap<Integer, String>();
        if (data == null || data.length == 0) {
            return fields;
        }
        int count = data[0] & 0xFF;
        int pos = 1;
        for (int i = 0; i < count && pos + 3 <= data.length; i++) {
            int tag = data[pos++] & 0xFF;
            if (i == 0) {
                pos++;
            }
            int length = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
            pos += 2;
            if (pos + length > data.length) {
                break;
            }
            if (i > 0) {
                fields.put(tag, new String(data, pos, length));
            }
            pos += length;
        }
        return fields;
    }

    static Reply dialog(int id, String title, String content) {
        Reply reply = new Reply(KIND_TEXT);
        reply.text.put("id", String.valueOf(id));
        reply.text.put("title", title);
        reply.text.put("content", content);
        return reply;
    }

    static void put(Reply reply, int id, String value) {
        reply.text.put(String.valueOf(id), value);
    }

    static boolean isNumber(String s) {
        return s != null && s.trim().matches("\\d+(\\.\\d+)?");
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
