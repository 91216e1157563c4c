// Part of the API server replacement: gives each user the API server creates its chat account
// <id>@<domain> on the XMPP server (prosody on this machine) by in-band registration with Smack.
package stubserver;

import com.google.gson.JsonObject;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;

class ChatAccounts {

    /** Registers the account; when the chat server can't be reached it logs and goes on. */
    static void register(JsonObject settings, String userId) {
        XMPPTCPConnection connection = null;
        try {
            prepareSmack();
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(settings.get("xmpp_domain").getAsString())
                    .setHostAddress(InetAddress.getByName(settings.get("xmpp_host").getAsString()))
                    .setPort(Integer.getInteger("stubserver.xmppPort", settings.get("xmpp_port").getAsInt()))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setConnectTimeout(3000)
                    .build());
            connection.setReplyTimeout(5000);
            connection.connect();
            AccountManager accounts = AccountManager.getInstance(connection);
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(Localpart.from(userId), settings.get("xmpp_password").getAsString());
            System.out.println("[chat] account " + userId + "@" + settings.get("xmpp_domain").getAsString() + " created");
        } catch (Throwable e) {
            System.out.println("[chat] " + (String.valueOf(e.getMessage()).contains("conflict")
                    ? "account " + userId + " exists already" : "no chat account for user " + userId + ": " + e));
        } finally {
            if (connection != null && connection.isConnected()) connection.disconnect();
        }
    }

    // Under Android (and Robolectric) Smack's Android initializer sets it up. On a plain JVM that
    // initializer can't run, so it is left out and Java's Base64 is used.
    static void prepareSmack() {
        try {
            Class.forName("org.apache.http.conn.ssl.StrictHostnameVerifier");
            Class.forName("android.util.Base64");
        } catch (ClassNotFoundException plainJvm) {
            SmackConfiguration.addDisabledSmackClass("org.jivesoftware.smack.android.AndroidSmackInitializer");
            Base64.setEncoder(new Base64.Encoder() {
                public byte[] decode(String s) {
                    return java.util.Base64.getDecoder().decode(s);
                }

                public byte[] decode(byte[] in, int offset, int length) {
                    return java.util.Base64.getDecoder().decode(java.util.Arrays.copyOfRange(in, offset, offset + length));
                }

                public String encodeToString(byte[] in, int offset, int length) {
                    return new String(encode(in, offset, length), java.nio.charset.StandardCharsets.US_ASCII);
                }

                public byte[] encode(byte[] in, int offset, int length) {
                    return java.util.Base64.getEncoder().encode(java.util.Arrays.copyOfRange(in, offset, offset + length));
                }
            });
        }
    }
}
