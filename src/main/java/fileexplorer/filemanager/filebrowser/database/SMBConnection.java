package fileexplorer.filemanager.filebrowser.database;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A saved or scanned SMB server. Two connections are equal when they have the same address.
 */
public class SMBConnection {

    public String conName;
    /**
     * The name the LAN scan found for this address.
     */
    public String searchName;
    public String ipAddr;
    private String username;
    private String pwd;
    private String domain;
    /**
     * Favourite flag; TabHandler stores it as 1 or 0.
     */
    private boolean fav;

    public SMBConnection(String conName, String ipAddr, String domain, String username, String pwd, boolean fav) {
        this.conName = conName;
        this.ipAddr = ipAddr;
        this.username = username;
        this.pwd = pwd;
        this.domain = domain;
        this.fav = fav;
    }

    public String getConName() {
        return conName;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    /**
     * smb://[domain;][user:password@]address/ with the parts URL-encoded; no credentials when
     * both user and password are empty.
     */
    public String getSmbPath() {
        try {
            String url = "smb://";
            if (!TextUtils.isEmpty(domain))
                url += URLEncoder.encode(domain + ";", "UTF-8");
            if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(pwd))
                url += URLEncoder.encode(username == null ? "" : username, "UTF-8") + ":"
                        + URLEncoder.encode(pwd == null ? "" : pwd, "UTF-8") + "@";
            return url + ipAddr + "/";
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this catch exists only to satisfy the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SMBConnection)) return false;
        return TextUtils.equals(ipAddr, ((SMBConnection) obj).ipAddr);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: two null addresses are equal and both hash to 0.
        return ipAddr != null ? ipAddr.hashCode() : 0;
    }
}
