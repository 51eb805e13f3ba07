package base.core.app.config;

public class HandlePolicy {

    // A decoder handle serves one decode and is freed right after it
    public static boolean releaseAfterDecode() {
        return true;
    }
}
