// Stand-in for the insurer's HTTP API: an in-memory server seeded from stubs/seed.json,
// used by the tests and started by hand with the README's command.
package apistub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import static java.nio.charset.StandardCharsets.*;

public class ApiStub implements HttpHandler {
    static final Locale BR = Locale.forLanguageTag("pt-BR");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final Set<String> MODALITIES = Set.of("CC", "DC", "FB", "PX", "DF");

    final HttpServer server;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, JsonObject> contracts = new LinkedHashMap<>();
    final List<JsonObject> documents = new ArrayList<>();
    final Map<String, List<JsonObject>> accidents = new LinkedHashMap<>();
    long nextDocument = 1;
    int nextAccident = 1;

    record Reply(int status, JsonObject body) {}

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    ApiStub(JsonObject seed, int port) throws IOException {
        for (JsonElement c : seed.getAsJsonArray("contracts"))
            contracts.put(c.getAsJsonObject().get("contract").getAsString(), c.getAsJsonObject());
        for (JsonElement d : seed.getAsJsonArray("documents")) {
            JsonObject o = d.getAsJsonObject();
            addDocument(o.get("name").getAsString(), Base64.getDecoder().decode(o.get("image").getAsString()));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    public static ApiStub start() {
        try {
            String seed = Files.readString(Path.of(System.getProperty("api.seed", "stubs/seed.json")));
            return new ApiStub(JsonParser.parseString(seed).getAsJsonObject(),
                    Integer.parseInt(System.getProperty("api.port", "8089")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiStub api = start();
        System.out.println("ApiStub em http://127.0.0.1:" + api.server.getAddress().getPort());
    }

    public synchronized JsonObject installment(int contract, int number) {
        JsonObject c = contracts.get(String.valueOf(contract));
        return c == null ? null : findInstallment(c, String.valueOf(number));
    }

    public synchronized List<JsonObject> documents() { return documents; }

    public synchronized List<JsonObject> accidentFiles(String protocol) { return accidents.get(protocol); }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(ex.getRequestMethod(), p, q, type.split(";")[0].trim().toLowerCase(), body);
            }
        } catch (Fail f) {
            reply = new Reply(f.status, obj("message", f.getMessage()));
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            reply = new Reply(400, obj("message", "Requisição inválida"));
        }
        byte[] out = reply.body().toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    Reply route(String method, String[] p, Map<String, String> q, String type, byte[] body) {
        StringBuilder key = new StringBuilder(method);
        for (int i = 0; i < p.length; i++) key.append('/').append(i % 2 == 1 ? "*" : p[i]);
        switch (key.toString()) {
            case "GET/contracts/*/pdf":
                return ok(obj("base64", Base64.getEncoder().encodeToString(pdf(contract(p[1])))));
            case "GET/contracts/*/installments/*/payment": {
                JsonObject c = contract(p[1]), i = installment(c, p[3]);
                if (q.containsKey("ciaCode") && !q.get("ciaCode").equals(c.get("ciaCode").getAsString()))
                    throw new Fail(404, "Contrato não encontrado para a companhia informada");
                return ok(payment(c, i.get("number").getAsInt(), value(i), modality(c, i)));
            }
            case "GET/contracts/*/payment": {
                JsonObject c = contract(p[1]);
                if (!c.get("ciaCode").getAsString().equals(q.get("ciaCode"))
                        || !c.get("issuance").getAsString().equals(q.get("issuance")))
                    throw new Fail(404, "Apólice não encontrada para a companhia e emissão informadas");
                BigDecimal total = BigDecimal.ZERO;
                for (JsonElement i : c.getAsJsonArray("installments"))
                    if (!"PAID".equals(status(i.getAsJsonObject()))) total = total.add(value(i.getAsJsonObject()));
                return ok(payment(c, 0, total, c.get("modality").getAsString()));
            }
            case "GET/contracts/*/billing": {
                JsonObject c = contract(p[1]), payer = c.getAsJsonObject("payer");
                JsonObject card = c.getAsJsonObject("card"), account = c.getAsJsonObject("account");
                JsonObject o = obj("cpf", text(payer, "cpf"), "name", text(payer, "name"),
                        "cardBrand", text(card, "brand"), "cardLastDigits", text(card, "lastDigits"),
                        "expirationMonth", text(card, "expirationMonth"), "expirationYear", text(card, "expirationYear"),
                        "bank", text(account, "bank"), "accountNumber", text(account, "accountNumber"),
                        "accountDigit", text(account, "accountDigit"));
                return ok(o);
            }
            case "GET/contracts/*/installments/*/simulation": {
                JsonObject c = contract(p[1]), i = installment(c, p[3]);
                String m = modality(c, i);
                JsonArray items = new JsonArray();
                for (String mod : List.of(m, "FB".equals(m) ? "PX" : "FB")) {
                    JsonObject item = simulate(i, mod);
                    JsonArray blocking = new JsonArray();
                    String reason = blockingReason(i);
                    if (reason != null) blocking.add(reason);
                    item.add("blocking", blocking);
                    items.add(item);
                }
                JsonObject o = new JsonObject();
                o.add("items", items);
                return ok(o);
            }
            case "POST/contracts/*/installments/*/reprogram": {
                JsonObject c = contract(p[1]), i = installment(c, p[3]);
                String m = q.get("modality");
                if (!MODALITIES.contains(m)) throw new Fail(400, "Modalidade de pagamento inválida");
                String reason = blockingReason(i);
                if (reason != null) throw new Fail(409, reason);
                JsonObject s = simulate(i, m);
                i.addProperty("dueDate", newDate(i));
                i.addProperty("value", newValue(i));
                i.addProperty("modality", m);
                i.addProperty("status", "REPROGRAMMED");
                return ok(s);
            }
            case "GET/contracts/*/installments/*/terms": {
                JsonObject o = new JsonObject();
                o.addProperty("termsEnabled", "OPEN".equals(status(installment(contract(p[1]), p[3]))));
                return ok(o);
            }
            case "GET/documents": {
                JsonArray a = new JsonArray();
                documents.forEach(a::add);
                JsonObject o = new JsonObject();
                o.add("documentsData", a);
                return ok(o);
            }
            case "POST/documents":
                if (!type.startsWith("image/")) throw new Fail(400, "O documento deve ser uma imagem");
                if (body.length == 0) throw new Fail(400, "Documento vazio");
                return new Reply(201, addDocument(q.getOrDefault("name", "documento"), body));
            case "DELETE/documents/*":
                if (!documents.removeIf(d -> d.get("id").getAsString().equals(p[1])))
                    throw new Fail(404, "Documento não encontrado");
                return ok(new JsonObject());
            case "POST/accidents": {
                if (!JsonParser.parseString(new String(body, UTF_8)).isJsonObject())
                    throw new Fail(400, "Dados do sinistro inválidos");
                String protocol = String.format("2026%06d", nextAccident++);
                accidents.put(protocol, new ArrayList<>());
                return new Reply(201, obj("numeroAvisoSinistro", protocol));
            }
            case "GET/accidents/*/files": {
                JsonArray a = new JsonArray();
                accident(p[1]).forEach(a::add);
                JsonObject o = new JsonObject();
                o.add("files", a);
                return ok(o);
            }
            case "POST/accidents/*/files": {
                List<JsonObject> files = accident(p[1]);
                boolean audio = type.startsWith("audio/");
                if (!audio && !type.startsWith("image/")) throw new Fail(400, "O arquivo deve ser imagem ou áudio");
                if (!audio && body.length == 0) throw new Fail(400, "Imagem vazia");
                JsonObject f = obj("name", q.getOrDefault("name", "arquivo"), "type", type);
                f.addProperty("size", body.length);
                files.add(f);
                return new Reply(201, new JsonObject());
            }
            default:
                throw new Fail(404, "Recurso não encontrado");
        }
    }

    JsonObject addDocument(String name, byte[] bytes) {
        JsonObject d = new JsonObject();
        d.addProperty("id", nextDocument++);
        d.addProperty("name", name);
        d.addProperty("size", (long) bytes.length);
        d.addProperty("image", Base64.getEncoder().encodeToString(bytes));
        documents.add(d);
        return d;
    }

    JsonObject contract(String id) {
        JsonObject c = contracts.get(id);
        if (c == null) throw new Fail(404, "Contrato não encontrado");
        return c;
    }

    JsonObject installment(JsonObject c, String number) {
        JsonObject i = findInstallment(c, number);
        if (i == null) throw new Fail(404, "Parcela não encontrada");
        return i;
    }

    static JsonObject findInstallment(JsonObject c, String number) {
        for (JsonElement i : c.getAsJsonArray("installments"))
            if (i.getAsJsonObject().get("number").getAsString().equals(number)) return i.getAsJsonObject();
        return null;
    }

    List<JsonObject> accident(String protocol) {
        List<JsonObject> files = accidents.get(protocol);
        if (files == null) throw new Fail(404, "Aviso de sinistro não encontrado");
        return files;
    }

    static String status(JsonObject i) { return i.get("status").getAsString(); }

    static BigDecimal value(JsonObject i) { return i.get("value").getAsBigDecimal(); }

    static String modality(JsonObject c, JsonObject i) {
        return (i.has("modality") ? i : c).get("modality").getAsString();
    }

    static String blockingReason(JsonObject i) {
        switch (status(i)) {
            case "OPEN": return null;
            case "PAID": return "Parcela já paga";
            case "REPROGRAMMED": return "Parcela já reprogramada";
            default: return "Parcela indisponível para reprogramação";
        }
    }

    static String newDate(JsonObject i) {
        return LocalDate.parse(i.get("dueDate").getAsString(), DATE).plusDays(30).format(DATE);
    }

    static BigDecimal newValue(JsonObject i) {
        return value(i).multiply(new BigDecimal("1.02")).setScale(2, RoundingMode.HALF_UP);
    }

    static JsonObject simulate(JsonObject i, String modality) {
        return obj("modality", modality, "date", newDate(i), "value", money(newValue(i)));
    }

    static String money(BigDecimal v) { return String.format(BR, "%.2f", v); }

    static JsonObject payment(JsonObject c, int installment, BigDecimal value, String modality) {
        int contract = c.get("contract").getAsInt();
        long cents = value.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        String code;
        if ("PX".equals(modality)) {
            String pix = tlv("00", "01") + tlv("26", tlv("00", "br.gov.bcb.pix") + tlv("01", "pix@seguradora.example"))
                    + tlv("52", "0000") + tlv("53", "986") + tlv("54", value.setScale(2, RoundingMode.HALF_UP).toPlainString())
                    + tlv("58", "BR") + tlv("59", "SEGURADORA") + tlv("60", "SAO PAULO")
                    + tlv("62", tlv("05", "C" + contract + "P" + installment)) + "6304";
            int crc = 0xFFFF;
            for (char ch : pix.toCharArray()) {
                crc ^= ch << 8;
                for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            code = pix + String.format("%04X", crc & 0xFFFF);
        } else {
            String d = String.format("2379%06d%04d%018d1%014d", contract, installment, 0, cents);
            code = d.substring(0, 5) + "." + d.substring(5, 10) + " " + d.substring(10, 15) + "." + d.substring(15, 21)
                    + " " + d.substring(21, 26) + "." + d.substring(26, 32) + " " + d.charAt(32) + " " + d.substring(33);
        }
        return obj("code", code, "value", money(value));
    }

    static String tlv(String id, String v) { return id + String.format("%02d", v.length()) + v; }

    static byte[] pdf(JsonObject c) {
        List<String> lines = new ArrayList<>(List.of(
                "Contrato: " + c.get("contract").getAsString(),
                "Apólice: " + c.get("numberPolicy").getAsString(),
                "Pagador: " + c.getAsJsonObject("payer").get("name").getAsString(), ""));
        for (JsonElement e : c.getAsJsonArray("installments")) {
            JsonObject i = e.getAsJsonObject();
            lines.add("Parcela " + i.get("number").getAsString() + "  Vencimento " + i.get("dueDate").getAsString()
                    + "  R$ " + money(value(i)) + "  " + status(i));
        }
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 18 TL 50 790 Td (Seguro - Contrato) Tj T* /F1 11 Tf 15 TL\n");
        for (String l : lines) text.append("T* (").append(l.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.length];
        for (int n = 0; n < objects.length; n++) {
            offsets[n] = pdf.length();
            pdf.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) o.addProperty(kv[n], kv[n + 1]);
        return o;
    }

    static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        return q;
    }

    static Reply ok(JsonObject body) { return new Reply(200, body); }
}
