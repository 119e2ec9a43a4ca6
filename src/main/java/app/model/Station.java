package app.model;

import java.io.Serializable;

/**
 * One channel of the stations list. Serializable, so it travels to the player in an intent extra.
 * isExternal marks a station whose url opens outside the app.
 */
public class Station implements Serializable {
    public String name;
    public String epg;
    public String url;
    public String id;
    public String logoUrl;
    public String description;
    public boolean isExternal;

    public Station(String name, String epg, String url, String id, String logo, String desc, Boolean isLink) {
        this.name = name;
        this.epg = epg;
        this.url = url;
        this.id = id;
        this.logoUrl = logo;
        this.description = desc;
        this.isExternal = isLink;
    }
}
