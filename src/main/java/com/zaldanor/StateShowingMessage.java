package com.zaldanor;

/**
 * Process-wide flags: state (0 stopped, 1 showing, 2 looping without showing), reloadService
 * (1 asks the running service to reload) and filter_voice (the audio list filter code).
 */
public class StateShowingMessage {
    static int state;
    static int reloadService;
    static int filter_voice;

    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        StateShowingMessage.state = state;
    }

    public static int getReloadService() {
        return reloadService;
    }

    public static void setReloadService(int reloadService) {
        StateShowingMessage.reloadService = reloadService;
    }

    public static int getFilter_voice() {
        return filter_voice;
    }

    public static void setFilter_voice(int filter_voice) {
        StateShowingMessage.filter_voice = filter_voice;
    }
}
