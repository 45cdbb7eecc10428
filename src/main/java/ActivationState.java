import java.io.IOException;

/*
 * Asks the billing service to activate the game, on its own thread from the activation prompt
 * (state 21). The answer becomes resultCode and detailCode as the result screen (22) reads them:
 * "0" with "1300" charged, "0" with "1301" not charged, "1" failed; both stay "null" until a
 * reply. Only a "0" answer unlocks the game. When the service can't be reached, the network
 * error screen (25) shows.
 */
public final class ActivationState implements Runnable {
    public static String resultCode = "null";
    public static String detailCode = "null";

    public void run() {
        resultCode = "null";
        detailCode = "null";
        try {
            String[] reply = BillingService.activate();
            resultCode = reply[0];
            detailCode = reply[1];
        } catch (IOException e) {
            GameCanvas.setState((byte)25);
            return;
        }
        if(resultCode.equals("0")) {
            GameCanvas.unlocked = true;
        }
        GameCanvas.connectPending = true;
    }
}
