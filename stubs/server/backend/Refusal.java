// Stand-in for the app's backend, which cannot be had: used by the tests and the start only.
package backend;

/** A refused request: becomes {"resid":resid,"resmsg":msg,"data":null}, sent with the given HTTP status. */
final class Refusal extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int resid;
    final int httpStatus;

    Refusal(int resid, String msg) {
        this(resid, msg, 200);
    }

    Refusal(int resid, String msg, int httpStatus) {
        super(msg, null, false, false);
        this.resid = resid;
        this.httpStatus = httpStatus;
    }

    /** Throws a refusal (resid 2) with msg unless ok. */
    static void check(boolean ok, String msg) {
        if (!ok) throw new Refusal(2, msg);
    }

    static Refusal notFound(String path) {
        return new Refusal(-1, "没有这个接口: " + path, 404);
    }

    static Refusal badMethod(String method, String path) {
        return new Refusal(-1, "不支持的请求方法: " + method + " " + path, 405);
    }
}
