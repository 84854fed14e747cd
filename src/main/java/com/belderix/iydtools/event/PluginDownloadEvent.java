package com.belderix.iydtools.event;

/** How a plugin's download goes: start, progress (with its percent), success or failure. */
public class PluginDownloadEvent {

    public String plugin;
    public String state;
    public int progress;

    /**
     * progress stays 0 when this two-argument form is used.
     */
    public PluginDownloadEvent(String plugin, String state) {
        this.plugin = plugin;
        this.state = state;
    }

    public PluginDownloadEvent(String plugin, String state, int progress) {
        this(plugin, state);
        this.progress = progress;
    }
}
