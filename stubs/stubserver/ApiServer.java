// Stand-in for the app's backend REST API, which can't be had: a small HTTP server that
// answers the calls the app makes (see controllers/ and data/ in the app), serving its own
// data file (api-data.json beside this file). Every answer is computed from that file.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Salt of LoginController.DecryptResponse. */
    private static final String SALT = "1234567891123456";

    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> exports = new CopyOnWriteArrayList<>();
    private final Set<String> cutImages = ConcurrentHashMap.newKeySet();

    /** A page of a catalog with its place in the page tree (depth 1 = top level). */
    private record PageRef(JsonObject page, String parentId, String path, int depth, int index) {
    }

    /** An error answer: HTTP status and message. */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiServer(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port), with the data file loaded afresh. */
    public static ApiServer start(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return new ApiServer(JsonParser.parseReader(reader).getAsJsonObject(), port);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The bodies of the ExportPartsInfo requests received, as JSON strings. */
    public List<String> exports() {
        return new ArrayList<>(exports);
    }

    /** Illustration IDs whose image answer breaks off halfway, as when the connection drops. */
    public Set<String> cutImages() {
        return cutImages;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dataFile = args.length > 1 ? args[1] : "stubs/stubserver/api-data.json";
        ApiServer server = start(port, dataFile);
        System.out.println("Stub API serving " + dataFile + " at http://127.0.0.1:" + server.port() + "/");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.US);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String[] segs = path.split("/");
            String route = segs[0].toLowerCase(Locale.US) + (segs.length > 1 ? "/" + segs[1].toLowerCase(Locale.US) : "");
            String arg = segs.length > 2 ? segs[2] : null;
            if (segs.length > 3) {
                throw new ApiError(404, "Unknown path " + path);
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (segs.length == 2 && segs[0].equalsIgnoreCase("illustrations")) {
                status = sendImage(ex, segs[1]);
                return;
            }
            JsonObject answer = answer(ex, method, route, arg, query);
            status = 200;
            send(ex, status, answer);
        } catch (RuntimeException e) {
            if (e instanceof ApiError) {
                status = ((ApiError) e).status;
            } else {
                e.printStackTrace();
            }
            JsonObject error = new JsonObject();
            error.addProperty("Status", "Error");
            error.addProperty("Message", e instanceof ApiError ? e.getMessage() : String.valueOf(e));
            send(ex, status, error);
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    private JsonObject answer(HttpExchange ex, String method, String route, String arg, Map<String, String> query)
            throws IOException {
        boolean needsArg = route.startsWith("catalog/") && !route.equals("catalog/lastmodifieddate")
                && !route.equals("catalog/repositoryindex") || route.equals("resources/s3url");
        if (needsArg != (arg != null)) {
            throw new ApiError(404, "Unknown path " + ex.getRequestURI().getPath());
        }
        switch (method + " " + route) {
            case "GET healthcheck":
            case "GET healthcheck/it": {
                JsonObject o = new JsonObject();
                o.addProperty("CanConnectMongo", true);
                o.addProperty("CanConnectS3", true);
                o.add("DatabaseName", data.get("DatabaseName"));
                return o;
            }
            case "POST authentication/validatespace":
                return validateSpace(body(ex));
            case "POST authentication/index":
                return authenticate(body(ex));
            case "GET authentication/settings":
                return result(settings());
            case "POST authentication/passwordreset":
                return passwordReset(body(ex));
            case "POST authentication/changepassword":
                return changePassword(body(ex), ex.getRequestHeaders().getFirst("x-altovientosolutions-username"));
            case "GET catalog/lastmodifieddate": {
                JsonObject o = new JsonObject();
                o.add("LastModifiedDate", data.get("LastModifiedDate"));
                return o;
            }
            case "GET catalog/repositoryindex":
                return repositoryIndex(query.get("langcode"));
            case "GET catalog/catalognavigation":
                return catalogNavigation(catalog(arg));
            case "GET catalog/partslist":
                return partsList(catalog(arg), query.get("pageid"));
            case "GET catalog/index": {
                JsonObject o = new JsonObject();
                o.add("Catalog", completeCatalog(catalog(arg)));
                return o;
            }
            case "GET catalog/illustrationss3urls":
                return illustrationUrls(ex, catalog(arg));
            case "GET resources/s3url":
                if (findIllustration(arg) == null) {
                    throw new ApiError(404, "Unknown illustration " + arg);
                }
                return result(GSON.toJsonTree(imageUrl(ex, arg)));
            case "GET search/global":
                return search(query);
            case "GET partinfoservice/testremoteconnection":
                return result(settings().get("PartsInformationServiceEnabled"));
            case "POST partinfoservice/getpartinfo":
                return partInfo(body(ex));
            case "POST partinfoservice/exportpartsinfo": {
                String export = GSON.toJson(body(ex));
                exports.add(export);
                System.out.println("ExportPartsInfo: " + export);
                return result(GSON.toJsonTree(true));
            }
            default:
                throw new ApiError(404, "No such call: " + method + " " + ex.getRequestURI().getPath());
        }
    }

    // ---------------------------------------------------------------- authentication

    private JsonObject space() {
        return data.getAsJsonObject("Space");
    }

    private String spaceName() {
        return str(space(), "SpaceName");
    }

    /** The user with that e-mail and password (and space, when one is named), else 401. */
    private JsonObject login(JsonObject body) {
        String space = str(body, "Space");
        if (space != null && !space.isBlank() && !space.trim().equalsIgnoreCase(spaceName())) {
            throw new ApiError(401, "Unknown space");
        }
        JsonObject user = user(str(body, "Username"));
        if (user == null || !str(user, "Password").equals(str(body, "Password"))) {
            throw new ApiError(401, "Wrong username or password");
        }
        return user;
    }

    private JsonObject user(String email) {
        for (JsonElement e : data.getAsJsonArray("Users")) {
            if (str(e.getAsJsonObject(), "Email").equalsIgnoreCase(email == null ? "" : email.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject validateSpace(JsonObject body) {
        login(body);
        JsonObject space = space().deepCopy();
        space.addProperty("SpaceNameLowerCase", spaceName().toLowerCase(Locale.US));
        String key = md5Hex(SALT + "#" + str(data, "ApplicationId").toLowerCase(Locale.US)
                + "#" + str(data, "AppVersion").toLowerCase(Locale.US)).substring(0, 16);
        JsonObject o = new JsonObject();
        o.addProperty("Base64EncryptedResponse", encryptForApp(GSON.toJson(space), key));
        return o;
    }

    private JsonObject authenticate(JsonObject body) {
        JsonObject user = login(body);
        JsonObject o = new JsonObject();
        o.addProperty("IsAuthenticated", "YES");
        o.add("Username", user.get("Email"));
        o.add("Email", user.get("Email"));
        o.add("DisplayUsername", user.get("DisplayName"));
        return o;
    }

    private JsonObject passwordReset(JsonObject body) {
        JsonObject user = user(str(body, "email"));
        if (user == null) {
            throw new ApiError(404, "Unknown e-mail");
        }
        System.out.println("Password reset requested for " + str(user, "Email"));
        return result(GSON.toJsonTree(true));
    }

    private synchronized JsonObject changePassword(JsonObject body, String encryptedUsername) {
        JsonObject user = null;
        if (encryptedUsername != null) {
            try {
                String key = md5Hex(spaceName().toLowerCase(Locale.US)).substring(0, 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                        new IvParameterSpec(new byte[16]));
                byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(encryptedUsername));
                user = user(new String(plain, StandardCharsets.UTF_8));
            } catch (Exception e) {
                user = null;
            }
        }
        if (user == null) {
            throw new ApiError(401, "Unknown user");
        }
        String newPassword = str(body, "newPassword");
        if (!str(user, "Password").equals(str(body, "currentPassword")) || newPassword == null || newPassword.isEmpty()) {
            throw new ApiError(400, "Current password does not match");
        }
        user.addProperty("Password", newPassword);
        return result(GSON.toJsonTree(true));
    }

    /** As LoginController.DecryptResponse decrypts: AES/CBC/NoPadding, zero IV, space-padded, Base64. */
    static String encryptForApp(String plain, String key) {
        try {
            byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(bytes.length + 15) / 16 * 16];
            java.util.Arrays.fill(padded, (byte) ' ');
            System.arraycopy(bytes, 0, padded, 0, bytes.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** As StringUtils.getMd5Hash: lower-case hex, 32 digits. */
    static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject settings() {
        return data.getAsJsonObject("Settings");
    }

    // ---------------------------------------------------------------- catalogs

    private JsonObject catalog(String id) {
        for (JsonElement e : data.getAsJsonArray("Catalogs")) {
            if (str(e.getAsJsonObject(), "ID").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, "Unknown catalog " + id);
    }

    /** The catalog's pages, depth first in order. */
    private static List<PageRef> pages(JsonObject catalog) {
        List<PageRef> out = new ArrayList<>();
        flatten(catalog.getAsJsonArray("Pages"), null, out);
        return out;
    }

    private static void flatten(JsonArray pages, PageRef parent, List<PageRef> out) {
        if (pages == null) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            JsonObject page = pages.get(i).getAsJsonObject();
            String id = str(page, "ID");
            PageRef ref = parent == null ? new PageRef(page, null, id, 1, i)
                    : new PageRef(page, str(parent.page(), "ID"), parent.path() + "/" + id, parent.depth() + 1, i);
            out.add(ref);
            flatten(page.getAsJsonArray("Pages"), ref, out);
        }
    }

    private JsonObject repositoryIndex(String langcode) {
        JsonArray results = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("Catalogs")) {
            JsonObject c = e.getAsJsonObject();
            if (langcode != null && !langcode.equalsIgnoreCase(str(c, "LanguageCode"))) {
                continue;
            }
            JsonObject index = new JsonObject();
            index.add("CatalogId", c.get("ID"));
            index.add("LanguageCode", c.get("LanguageCode"));
            index.addProperty("OriginalLanguageCode",
                    c.has("OriginalLanguageCode") ? str(c, "OriginalLanguageCode") : str(c, "LanguageCode"));
            index.add("Title", c.get("Title"));
            index.add("Series", c.get("ProductSeries"));
            index.add("Franchise", c.get("Franchise"));
            index.add("DocumentType", c.get("DocumentType"));
            index.add("Category", c.get("Category"));
            index.addProperty("OriginalCategory", c.has("OriginalCategory") ? str(c, "OriginalCategory") : str(c, "Category"));
            index.add("Model", c.get("ProductModel"));
            index.add("Version", c.get("Version"));
            index.add("Date", c.getAsJsonObject("Version").get("PublicationDate"));
            results.add(index);
        }
        return list(results);
    }

    private JsonObject catalogNavigation(JsonObject catalog) {
        JsonArray results = new JsonArray();
        for (PageRef ref : pages(catalog)) {
            JsonObject p = ref.page();
            JsonObject toc = new JsonObject();
            toc.add("CatalogId", catalog.get("ID"));
            toc.add("LangCode", catalog.get("LanguageCode"));
            toc.add("PageId", p.get("ID"));
            toc.add("PageNumber", p.get("PageNumber"));
            toc.add("PageTitle", p.get("Title"));
            toc.add("SuppTitle", p.get("SuppTitle"));
            toc.addProperty("EntriesCount", size(p, "Entries"));
            toc.addProperty("PagesCount", size(p, "Pages"));
            if (p.has("Illustration")) {
                toc.add("IllustrationId", p.getAsJsonObject("Illustration").get("ID"));
            }
            toc.addProperty("Indentation", ref.depth());
            toc.addProperty("ParentPageId", ref.parentId());
            toc.addProperty("PagePath", ref.path());
            results.add(toc);
        }
        return list(results);
    }

    private JsonObject partsList(JsonObject catalog, String pageId) {
        if (pageId == null) {
            throw new ApiError(400, "pageId is missing");
        }
        for (PageRef ref : pages(catalog)) {
            if (str(ref.page(), "ID").equals(pageId)) {
                JsonObject o = new JsonObject();
                o.addProperty("Count", 1);
                o.add("Results", page(ref.page(), ref.index(), false));
                return o;
            }
        }
        throw new ApiError(404, "Unknown page " + pageId);
    }

    private JsonObject completeCatalog(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String name : new String[] {"ID", "Title", "ProductSeries", "Franchise", "LanguageCode", "DocumentType",
                "Category", "Version"}) {
            o.add(name, c.get(name));
        }
        o.add("Pages", subPages(c));
        return o;
    }

    private static JsonArray subPages(JsonObject parent) {
        JsonArray pages = new JsonArray();
        JsonArray source = parent.has("Pages") ? parent.getAsJsonArray("Pages") : new JsonArray();
        for (int i = 0; i < source.size(); i++) {
            pages.add(page(source.get(i).getAsJsonObject(), i, true));
        }
        return pages;
    }

    /** A page as the app's models.Page reads it; with its sub-pages when nested. */
    private static JsonObject page(JsonObject p, int index, boolean nested) {
        JsonObject o = new JsonObject();
        for (String name : new String[] {"ID", "PageNumber", "Title", "SuppTitle", "Illustration"}) {
            if (p.has(name)) {
                o.add(name, p.get(name));
            }
        }
        o.addProperty("Sequence", index + 1);
        o.addProperty("PagesCount", size(p, "Pages"));
        o.addProperty("EntriesCount", size(p, "Entries"));
        o.addProperty("CalloutsCount", size(p, "Callouts"));
        JsonArray entries = new JsonArray();
        if (p.has("Entries")) {
            JsonArray source = p.getAsJsonArray("Entries");
            for (int i = 0; i < source.size(); i++) {
                JsonObject entry = source.get(i).getAsJsonObject().deepCopy();
                entry.addProperty("Sequence", i + 1);
                if (!entry.has("Level")) {
                    entry.addProperty("Level", 1);
                }
                entries.add(entry);
            }
        }
        o.add("Entries", entries);
        o.add("Callouts", p.has("Callouts") ? p.get("Callouts") : new JsonArray());
        o.add("Pages", nested ? subPages(p) : new JsonArray());
        return o;
    }

    // ---------------------------------------------------------------- illustrations

    private JsonObject illustrationUrls(HttpExchange ex, JsonObject catalog) {
        JsonObject urls = new JsonObject();
        for (PageRef ref : pages(catalog)) {
            if (ref.page().has("Illustration")) {
                String id = str(ref.page().getAsJsonObject("Illustration"), "ID");
                urls.addProperty(id, imageUrl(ex, id));
            }
        }
        return result(urls);
    }

    private String imageUrl(HttpExchange ex, String illustrationId) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isBlank()) {
            host = "127.0.0.1:" + port();
        }
        return "http://" + host + "/Illustrations/"
                + URLEncoder.encode(illustrationId, StandardCharsets.UTF_8).replace("+", "%20") + ".png";
    }

    /** The page that shows that illustration, or null. */
    private JsonObject findIllustration(String illustrationId) {
        for (JsonElement c : data.getAsJsonArray("Catalogs")) {
            for (PageRef ref : pages(c.getAsJsonObject())) {
                if (ref.page().has("Illustration")
                        && str(ref.page().getAsJsonObject("Illustration"), "ID").equals(illustrationId)) {
                    return ref.page();
                }
            }
        }
        return null;
    }

    /** A white PNG of the illustration's size with its callout rectangles drawn on it. */
    private int sendImage(HttpExchange ex, String fileName) throws IOException {
        JsonObject page = findIllustration(fileName.replaceAll("(?i)\\.png$", ""));
        if (page == null || !ex.getRequestMethod().equalsIgnoreCase("GET")) {
            throw new ApiError(404, "Unknown illustration " + fileName);
        }
        JsonObject ill = page.getAsJsonObject("Illustration");
        BufferedImage image = new BufferedImage(ill.get("Width").getAsInt(), ill.get("Height").getAsInt(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
        g.setColor(Color.BLUE);
        if (page.has("Callouts")) {
            for (JsonElement e : page.getAsJsonArray("Callouts")) {
                JsonObject c = e.getAsJsonObject();
                int x0 = c.get("X0").getAsInt();
                int y0 = c.get("Y0").getAsInt();
                g.drawRect(x0, y0, c.get("X1").getAsInt() - x0, c.get("Y1").getAsInt() - y0);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        if (cutImages.contains(str(ill, "ID"))) {
            // chunked; closing the exchange fails, so the connection closes before the last chunk
            OutputStream out = ex.getResponseBody();
            ex.setStreams(null, new FilterOutputStream(out) {
                @Override
                public void close() throws IOException {
                    throw new IOException("connection dropped");
                }
            });
            ex.sendResponseHeaders(200, 0);
            out.write(png.toByteArray(), 0, png.size() / 2);
            out.flush();
            return 200;
        }
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
        return 200;
    }

    // ---------------------------------------------------------------- search

    private JsonObject search(Map<String, String> query) {
        Map<String, String> filters = new HashMap<>();
        String[] fields = query.getOrDefault("fields", "").split(",");
        String[] values = query.getOrDefault("values", "").split(",");
        for (int i = 0; i < Math.min(fields.length, values.length); i++) {
            filters.put(fields[i].trim().toLowerCase(Locale.US), values[i].trim());
        }
        String q = query.get("q");
        if (q == null || q.isBlank()) {
            throw new ApiError(400, "q is missing");
        }
        if ("true".equalsIgnoreCase(query.get("encoded"))) {
            try {
                q = new String(Base64.getDecoder().decode(q.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "q is not Base64");
            }
        }
        String needle = q.trim().toLowerCase(Locale.US);
        String type = filters.getOrDefault("type", "").toLowerCase(Locale.US);
        JsonArray results = new JsonArray();
        switch (type) {
            case "serialnumber":
            case "muo":
                for (JsonElement e : data.getAsJsonArray("Catalogs")) {
                    JsonObject c = e.getAsJsonObject();
                    if (type.equals("serialnumber") ? hasSerialNumber(c, needle) : hasPartNumber(c, needle)) {
                        results.add(document(c, null, null));
                    }
                }
                break;
            case "partno":
            case "partdesc": {
                String catalogId = filters.get("catalog_id");
                if (catalogId == null) {
                    throw new ApiError(400, "catalog_id is missing");
                }
                JsonObject c = catalog(catalogId);
                for (PageRef ref : pages(c)) {
                    for (JsonObject entry : entries(ref.page())) {
                        boolean match = type.equals("partno")
                                ? partNumbers(entry).stream().anyMatch(n -> n.toLowerCase(Locale.US).contains(needle))
                                : str(entry, "Description") != null
                                        && str(entry, "Description").toLowerCase(Locale.US).contains(needle);
                        if (match) {
                            results.add(document(c, ref.page(), entry));
                        }
                    }
                }
                break;
            }
            default:
                throw new ApiError(400, "Unknown search type " + type);
        }
        return list(results);
    }

    private static boolean hasSerialNumber(JsonObject catalog, String needle) {
        if (catalog.has("SerialNumbers")) {
            for (JsonElement s : catalog.getAsJsonArray("SerialNumbers")) {
                if (s.getAsString().toLowerCase(Locale.US).contains(needle)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasPartNumber(JsonObject catalog, String needle) {
        for (PageRef ref : pages(catalog)) {
            for (JsonObject entry : entries(ref.page())) {
                if (partNumbers(entry).stream().anyMatch(n -> n.equalsIgnoreCase(needle))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<JsonObject> entries(JsonObject page) {
        List<JsonObject> out = new ArrayList<>();
        if (page.has("Entries")) {
            page.getAsJsonArray("Entries").forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    /** The entry's part numbers: the localized one (as the app shows it) first, then MaterialNumber. */
    private List<String> partNumbers(JsonObject entry) {
        List<String> numbers = new ArrayList<>();
        JsonObject attrs = space().getAsJsonObject("ExtendedAttributes");
        if (entry.has("Fields")) {
            for (JsonElement e : entry.getAsJsonArray("Fields")) {
                String name = str(e.getAsJsonObject(), "Name");
                String value = str(e.getAsJsonObject(), "Value");
                if (value != null && !value.isEmpty() && name != null && (name.equals(str(attrs, "LocalizedPartNumberFieldName"))
                        || name.equals(str(attrs, "LocalizedPartNumberFieldName2")))) {
                    numbers.add(0, value);
                }
            }
        }
        if (str(entry, "MaterialNumber") != null) {
            numbers.add(str(entry, "MaterialNumber"));
        }
        return numbers;
    }

    /** A GlobalSearchDocument: of a catalog, or of an entry on a page when page and entry are given. */
    private JsonObject document(JsonObject c, JsonObject page, JsonObject entry) {
        JsonObject d = new JsonObject();
        d.addProperty("appplication_space", spaceName());
        d.add("catalog_id", c.get("ID"));
        d.add("catalog_title", c.get("Title"));
        d.add("catalog_category", c.get("Category"));
        d.add("franchise", c.get("Franchise"));
        d.add("language_code", c.get("LanguageCode"));
        if (entry == null) {
            d.addProperty("type", "catalog");
            d.add("title", c.get("Title"));
            return d;
        }
        d.addProperty("type", "entry");
        d.add("page_id", page.get("ID"));
        d.add("page_title", page.get("Title"));
        d.add("page_number", page.get("PageNumber"));
        List<String> numbers = partNumbers(entry);
        d.addProperty("entry_material_number", numbers.isEmpty() ? null : numbers.get(0));
        d.add("entry_description", entry.get("Description"));
        d.add("title", entry.get("Description"));
        return d;
    }

    // ---------------------------------------------------------------- dealer part info

    private JsonObject partInfo(JsonObject body) {
        JsonObject known = data.getAsJsonObject("PartDetails");
        JsonObject found = new JsonObject();
        if (!body.has("Parts") || !body.get("Parts").isJsonArray()) {
            throw new ApiError(400, "Parts is missing");
        }
        for (JsonElement e : body.getAsJsonArray("Parts")) {
            String asked = str(e.getAsJsonObject(), "PartNumber");
            if (asked == null) {
                continue;
            }
            for (String number : known.keySet()) {
                if (number.equalsIgnoreCase(asked.trim())) {
                    JsonObject details = known.getAsJsonObject(number).deepCopy();
                    details.addProperty("PartNumber", number);
                    String quantity = str(e.getAsJsonObject(), "Quantity");
                    details.addProperty("Quantity", quantity == null || quantity.isEmpty() ? "1" : quantity);
                    found.add(asked, details);
                }
            }
        }
        return result(found);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("Result", value);
        return o;
    }

    private static JsonObject list(JsonArray results) {
        JsonObject o = new JsonObject();
        o.addProperty("Count", results.size());
        o.add("Results", results);
        return o;
    }

    private static int size(JsonObject o, String arrayName) {
        return o.has(arrayName) ? o.getAsJsonArray(arrayName).size() : 0;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "The body is not a JSON object");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8)
                    .toLowerCase(Locale.US);
            query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
