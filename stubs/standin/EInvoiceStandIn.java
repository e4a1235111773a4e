package standin;

import static standin.StandIns.json;
import static standin.StandIns.params;
import static standin.StandIns.read;
import static standin.StandIns.reply;
import static standin.StandIns.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the government e-invoice carrier service (form POST, action carrierInvChk / carrierInvDetail, and
 * qryInvDetail for a scanned invoice; JSON with code/msg) and its mobile-barcode register, which the cloud stand-in
 * forwards apply/bind/verify to. Seed invoices are dated daysAgo before today.
 */
public class EInvoiceStandIn implements HttpHandler {

    public static final String CODE_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+-.";

    public final HttpServer server;
    public final String url;
    /** Phone → card {phone, barcode, verifyCode, invoices[]}. */
    public final Map<String, JsonObject> cards = new HashMap<>();
    /** Phone → the last verify code "sent" by SMS. */
    public final Map<String, String> outbox = new HashMap<>();
    public final Random random = new Random();

    public EInvoiceStandIn(JsonObject seed) throws IOException {
        for (JsonElement element : seed.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject();
            for (JsonElement entry : card.getAsJsonArray("invoices")) {
                JsonObject invoice = entry.getAsJsonObject();
                invoice.addProperty("invDate", LocalDate.now().minusDays(invoice.get("daysAgo").getAsInt())
                        .format(DateTimeFormatter.BASIC_ISO_DATE));
                int amount = 0;
                for (JsonElement line : invoice.getAsJsonArray("items")) {
                    JsonObject item = line.getAsJsonObject();
                    int sum = item.get("quantity").getAsInt() * item.get("unitPrice").getAsInt();
                    item.addProperty("amount", String.valueOf(sum));
                    amount += sum;
                }
                invoice.addProperty("amount", String.valueOf(amount));
            }
            cards.put(text(card, "phone"), card);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/invServ", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/invServ";
    }

    public synchronized String smsCode(String phone) {
        return outbox.get(phone);
    }

    /** A new phone gets a barcode and a verify code (200); a known one gets its code again (402). */
    public synchronized JsonObject apply(String phone, String email) {
        if (!phone.matches("09\\d{8}")) {
            return json("statusCode", 403, "message", "手機號碼格式錯誤，無法申請手機條碼");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return json("statusCode", 406, "message", "Email格式錯誤，無法申請手機條碼");
        }
        JsonObject card = cards.get(phone);
        int status = 402;
        if (card == null) {
            StringBuilder barcode = new StringBuilder("/");
            while (barcode.length() < 8) {
                barcode.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            card = json("phone", phone, "barcode", barcode.toString(), "verifyCode",
                    String.format("%04d", random.nextInt(10000)), "invoices", new JsonArray());
            cards.put(phone, card);
            status = 200;
        }
        outbox.put(phone, text(card, "verifyCode"));
        return json("statusCode", status, "message", status == 200 ? "已寄出驗證碼簡訊" : "此手機號碼已申請過手機條碼，已重新寄出驗證碼");
    }

    public synchronized JsonObject bind(String phone, String verifyCode) {
        JsonObject card = cards.get(phone);
        if (card == null || !text(card, "verifyCode").equals(verifyCode)) {
            return json("statusCode", 400, "message", "驗證碼錯誤，請重新輸入");
        }
        return json("statusCode", 200, "barcode", text(card, "barcode"));
    }

    public synchronized JsonObject verify(String barcode, String verifyCode) {
        return card(barcode, verifyCode) != null ? json("statusCode", 200) : json("statusCode", 400, "message", "手機條碼或驗證碼錯誤");
    }

    public JsonObject card(String barcode, String verifyCode) {
        for (JsonObject card : cards.values()) {
            if (text(card, "barcode").equals(barcode) && text(card, "verifyCode").equals(verifyCode)) {
                return card;
            }
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        String action = p.getOrDefault("action", "");
        JsonObject card = card(p.getOrDefault("cardNo", ""), p.getOrDefault("cardEncrypt", ""));
        JsonObject answer;
        if (action.equals("qryInvDetail")) {
            answer = scanned(p);
        } else if (!p.containsKey("cardNo") || !p.containsKey("cardEncrypt")) {
            answer = json("code", 903, "msg", "參數錯誤");
        } else if (card == null) {
            answer = json("code", 919, "msg", "手機條碼或驗證碼錯誤");
        } else if (action.equals("carrierInvChk")) {
            answer = list(card, date(p.get("startDate")), date(p.get("endDate")));
        } else if (action.equals("carrierInvDetail")) {
            answer = detail(find(card, p.get("invNum"), date(p.get("invDate"))));
        } else {
            answer = json("code", 903, "msg", "參數錯誤");
        }
        reply(ex, 200, answer);
    }

    /** The card's invoices dated start..end (yyyyMMdd). */
    public JsonObject list(JsonObject card, String start, String end) {
        if (start == null || end == null) {
            return json("code", 903, "msg", "參數錯誤");
        }
        JsonArray details = new JsonArray();
        for (JsonElement entry : card.getAsJsonArray("invoices")) {
            JsonObject invoice = entry.getAsJsonObject();
            String invDate = text(invoice, "invDate");
            if (invDate.compareTo(start) >= 0 && invDate.compareTo(end) <= 0) {
                details.add(json("rowNum", details.size() + 1, "invNum", text(invoice, "invNum"), "cardType", "3J0002",
                        "cardNo", text(card, "barcode"), "sellerName", text(invoice, "sellerName"),
                        "sellerBan", text(invoice, "sellerBan"), "sellerAddress", text(invoice, "sellerAddress"),
                        "amount", text(invoice, "amount"), "invDate", invDate, "invoiceTime", text(invoice, "time"),
                        "randomNumber", text(invoice, "randomNumber")));
            }
        }
        return json("v", "0.4", "code", 200, "msg", "執行成功", "onlyWinningInv", "N", "details", details);
    }

    /** The card's invoice with this number and date (yyyyMMdd), or null. */
    public static JsonObject find(JsonObject card, String invNum, String invDate) {
        for (JsonElement entry : card.getAsJsonArray("invoices")) {
            JsonObject invoice = entry.getAsJsonObject();
            if (text(invoice, "invNum").equals(invNum) && text(invoice, "invDate").equals(invDate)) {
                return invoice;
            }
        }
        return null;
    }

    /** qryInvDetail by a scanned QR code (no card): the invoice with its number, date, random number and seller. */
    public JsonObject scanned(Map<String, String> p) {
        for (JsonObject card : cards.values()) {
            JsonObject invoice = find(card, p.get("invNum"), date(p.get("invDate")));
            if (invoice != null && text(invoice, "randomNumber").equals(p.get("randomNumber"))
                    && text(invoice, "sellerBan").equals(p.get("sellerID"))) {
                return detail(invoice);
            }
        }
        return detail(null);
    }

    public static JsonObject detail(JsonObject invoice) {
        if (invoice == null) {
            return json("code", 904, "msg", "查無此發票");
        }
        JsonArray details = new JsonArray();
        for (JsonElement line : invoice.getAsJsonArray("items")) {
            JsonObject item = line.getAsJsonObject();
            details.add(json("rowNum", String.valueOf(details.size() + 1), "description", text(item, "description"),
                    "quantity", text(item, "quantity"), "unitPrice", text(item, "unitPrice"), "amount", text(item, "amount")));
        }
        return json("v", "0.4", "code", 200, "msg", "執行成功", "invNum", text(invoice, "invNum"), "invDate", text(invoice, "invDate"),
                "sellerName", text(invoice, "sellerName"), "amount", text(invoice, "amount"), "details", details);
    }

    /** yyyy/MM/dd or yyyyMMdd as yyyyMMdd, else null. */
    public static String date(String value) {
        String date = value == null ? "" : value.replace("/", "");
        return date.matches("\\d{8}") ? date : null;
    }
}
