package eu.chainfire.libsuperuser;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for libsuperuser's Shell (not served): opens an "su" or "sh" process; without the program root is refused.
 */
public class Shell {

    public static class Builder {
        private String shell = "sh";

        public Builder useSU() {
            this.shell = "su";
            return this;
        }

        /** Where command results would be delivered; FileNavigationHelper runs no commands. */
        public Builder setHandler(Handler handler) {
            return this;
        }

        public Interactive open() {
            return new Interactive(this.shell);
        }
    }

    /**
     * One shell process kept open for commands; it is not running when the program could not start.
     */
    public static class Interactive {
        private Process process;

        Interactive(String shell) {
            try {
                this.process = Runtime.getRuntime().exec(shell);
            } catch (IOException e) {
                this.process = null;
            }
        }

        /**
         * Ends the shell: sends "exit" and waits for the process to finish.
         */
        public void close() {
            if (this.process == null) {
                return;
            }
            try {
                OutputStream stdin = this.process.getOutputStream();
                stdin.write("exit\n".getBytes());
                stdin.flush();
                stdin.close();
                this.process.waitFor();
            } catch (IOException | InterruptedException e) {
                this.process.destroy();
            }
            this.process = null;
        }
    }
}
