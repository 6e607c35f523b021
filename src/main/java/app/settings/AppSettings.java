package app.settings;

public class AppSettings {

    // Returns an singleton instance of this class
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Public and static, so it can be set or cleared directly without getInstance.
     */
    public static AppSettings instance;

    public boolean loaded = false;

}
