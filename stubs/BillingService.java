import java.io.IOException;

/*
 * Stand-in for the billing service that the game asks to activate the full version. The real
 * service is outside the game and can't be had here, so this one always answers unpaid: result
 * "1". paid is false unless test code sets it; then the answer is "0" with "1300" (charged).
 */
public final class BillingService {
    static boolean paid = false;

    private BillingService() {
    }

    /**
     * Returns {result code, detail code}.
     */
    public static String[] activate() throws IOException {
        if(paid) {
            return new String[]{"0", "1300"};
        }
        return new String[]{"1", "null"};
    }
}
