package sdk.app.main.state;

/**
 * The main screen's connection state, kept across activity instances. connectState: -1 idle,
 * 9 connect tapped, 0 working, 1 connected.
 */
public class AppState {
    public static volatile AppState instance;

    public int connectState = -1;
    public boolean connectRequested;
    public long connectTime;
    public boolean autoConnectOnLaunch;
    public boolean serverChanged;

    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }
}
