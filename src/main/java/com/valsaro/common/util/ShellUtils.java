/*
 * Runs shell commands by starting one "sh" process, writing each command and then "exit" to its
 * standard input, and collecting its standard output as a list of lines. exec wraps a single
 * command string into the array that runCommands expects. Standard output is read on the calling
 * thread while standard error is drained on a helper thread. Exceptions are printed and swallowed,
 * so callers get a possibly empty list rather than an exception.
 */
package com.valsaro.common.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShellUtils {
	public static final String TAG = "a";

	/**
	 * Blocks until the shell exits, so it should not be called on a thread that must stay
	 * responsive.
	 */
	public static List<String> exec(String s)
	{
		String[] cmds = new String[1];
		cmds[0] = s;
		return runCommands(cmds);
			
	}
	   private static List<String> runCommands(String[] cmds) {
	        List<String> resultList = new ArrayList<String>();
	        DataOutputStream os = null;
	        Process process = null;
	        BufferedReader reader = null;
	        BufferedReader errorReader = null;

	        try {
	            process = Runtime.getRuntime().exec("sh");
	            os = new DataOutputStream(process.getOutputStream());
	            for (int i = 0, len = cmds.length; i < len; i++) {
	                String cmd = cmds[i];
	                // Null entries are skipped instead of being written, so a null command sends
	                // nothing to the shell.
	                if (null == cmd) {
	                    continue;
	                }

	                // getBytes uses the platform default charset, and each command ends with a
	                // newline so the shell runs it as a separate line.
	                os.write(cmd.getBytes());
	                os.writeBytes("\n");
	                os.flush();
	            }

	            // 提交命令
	            os.writeBytes("exit\n");
	            os.flush();

	            final StringBuilder sbuf = new StringBuilder();
	            // 执行结果
	            reader = new BufferedReader(new InputStreamReader(process
	                    .getInputStream()));
	            // errorMsg
	            final BufferedReader errors = errorReader = new BufferedReader(new InputStreamReader(process
	                    .getErrorStream()));
	            String temp = "";

	            // Both pipes are read while the shell runs, standard error on a thread of its own,
	            // so a shell with more output than a pipe holds is never left blocked on a write.
	            Thread errorDrain = new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    try {
	                        String line;
	                        while ((line = errors.readLine()) != null) {
	                            sbuf.append(line);
	                        }
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
	            });
	            errorDrain.start();
	            // readLine returns null only when the shell closes standard output, which happens
	            // after it runs the final exit.
	            while ((temp = reader.readLine()) != null) {
	                resultList.add(temp);
	            }
	            // Joining before the finally block makes sure the helper thread has finished
	            // reading before the error reader is closed.
	            errorDrain.join();

	            // The exit written above lets the shell terminate so this wait can return.
	            process.waitFor();

	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                if (os != null) {
	                    os.close();
	                }
	                if (reader != null) {
	                    reader.close();
	                }
	                if (errorReader != null) {
	                    errorReader.close();
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            if (process != null) {
	                // destroy runs after the streams are closed, so no child process is left
	                // behind even when an exception interrupted the reads.
	                process.destroy();
	            }
	        }
	        // On failure this holds whatever lines were read before the error. It is never null.
	        return resultList;
	    }
}
