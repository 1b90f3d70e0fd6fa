// Stands in for the app's REST backend: the XMPP accounts and roster items the backend keeps for its users.
package backend;

/** The chat login is user_&lt;id&gt; with the REST token as password; matched users see each other (subscription both). */
public interface XmppAccounts {
    /** Creates the account user_&lt;id&gt;, or sets its password when it exists. */
    void account(int userId, String token);

    /** Adds each user to the other's roster with subscription both. */
    void pair(int a, int b);

    XmppAccounts NONE = new XmppAccounts() {
        @Override public void account(int userId, String token) {}
        @Override public void pair(int a, int b) {}
    };

    /** ejabberd when -Dbackend.ejabberd=true, else nothing. */
    static XmppAccounts fromSystemProperty() {
        return Boolean.getBoolean("backend.ejabberd") ? new Ejabberd() : NONE;
    }

    /** Drives ejabberd through ejabberdctl. */
    final class Ejabberd implements XmppAccounts {
        static final String DOMAIN = "xmpp-host.example";

        @Override public void account(int userId, String token) {
            if (run("register", "user_" + userId, DOMAIN, token) != 0) {
                run("change_password", "user_" + userId, DOMAIN, token);
            }
        }

        @Override public void pair(int a, int b) {
            run("add_rosteritem", "user_" + a, DOMAIN, "user_" + b, DOMAIN, "user_" + b, "Matches", "both");
            run("add_rosteritem", "user_" + b, DOMAIN, "user_" + a, DOMAIN, "user_" + a, "Matches", "both");
        }

        private static int run(String... args) {
            String[] command = new String[args.length + 1];
            command[0] = "ejabberdctl";
            System.arraycopy(args, 0, command, 1, args.length);
            try {
                return new ProcessBuilder(command).inheritIO().start().waitFor();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
}
