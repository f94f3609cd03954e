package standin;

/** One endpoint of the stand-in server. */
public interface Handler {
    Response handle(Request request) throws Exception;
}
