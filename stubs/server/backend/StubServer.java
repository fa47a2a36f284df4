// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working backend on 127.0.0.1 and a free port, data in memory. Replies use the envelope
 * {"resid":0,"resmsg":"…","data":…}; requests that need a session and lack a valid "sessionid" header get
 * resid -404. Verification codes are random, logged as the SMS they stand in for, and readable with
 * lastCode.
 */
public final class StubServer {
    /** The version GET /update/check/ answers (and /download/app-<version>.apk serves). */
    public volatile String latestVersion = "1.0";

    final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        AccountHandler account = new AccountHandler(this);
        for (String p : new String[]{"/login/", "/company/", "/experience/", "/password/", "/mobileno/"}) {
            http.createContext(p, account);
        }
        UpdateHandler update = new UpdateHandler(this);
        http.createContext("/update/", update);
        http.createContext("/download/", update);
        http.createContext("/customer/", new CustomerHandler(this));
        http.createContext("/modules/", new ModuleHandler(this));
        http.createContext("/discover/", new DiscoverHandler(this));
        http.createContext("/cron/", new CronHandler(this));
        http.createContext("/feedback/", new FeedbackHandler(this));
        http.createContext("/advertising/", new AdHandler(this));
        SignHandler sign = new SignHandler(this);
        http.createContext("/sign/", sign);
        http.createContext("/signpoint/", sign);
        http.createContext("/workteam/", new WorkTeamHandler(this));
        ReportHandler report = new ReportHandler(this);
        http.createContext("/report/", report);
        http.createContext("/publisher/", report);
        UploadHandler upload = new UploadHandler(this);
        http.createContext("/upload/", upload);
        http.createContext("/files/", upload);
        ChatHandler chat = new ChatHandler(this);
        http.createContext("/group/", chat);
        http.createContext("/repeat_bill/", chat);
        http.createContext("/meeting/", new MeetingHandler(this));
        PhoneBookHandler phoneBook = new PhoneBookHandler(this);
        http.createContext("/user/", phoneBook);
        http.createContext("/department/", phoneBook);
        AddressHandler address = new AddressHandler(this);
        for (String p : new String[]{"/address_register_check/", "/upload_address/", "/get_upload_address_num/"}) {
            http.createContext(p, address);
        }
        http.createContext("/", new BaseHandler(this) {
            @Override
            JsonObject route(Req r) {
                throw Refusal.notFound(r.path);
            }
        });
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http.start();
            System.out.println("[backend stand-in] listening on " + s.baseUrl);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The company of the user with this mobile buys its built-in modules (islock "0"); only a test's own call does it. */
    public void buyModules(String mobile) {
        synchronized (store) {
            for (Store.Module m : store.modulesOf(store.usersByMobile(mobile).get(0).companyId)) {
                m.locked = false;
            }
        }
    }

    /** The last verification code made for this mobile (any purpose), or null. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.lastCodes.get(mobile);
        }
    }
}
