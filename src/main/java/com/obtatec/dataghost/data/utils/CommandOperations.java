package com.obtatec.dataghost.data.utils;

import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs shell commands, as the app or through a root command (the phone's own "amigosu" or a plain
 * "su").
 */
public class CommandOperations {
    private static final String SHELL = "sh";
    private static final String SU = "su";
    private static final String AMIGO_SU = "amigosu";
    private static final String[] BIN_DIRS = { "/system/bin/", "/system/xbin/", "/sbin/" };

    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        return execCommand(commands, isRoot, true);
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCommand(Arrays.asList(commands), isRoot, isNeedResultMsg, isRoot ? getRootCommand() : null);
    }

    /**
     * Feeds the commands to one shell (the root command's when isRoot) and waits for it. The result
     * is -1 when no shell could run; the output lines are kept when isNeedResultMsg.
     */
    public static CommandResult execCommand(List<String> commands, boolean isRoot, boolean isNeedResultMsg,
            String rootCommand) {
        List<String> successMsg = new ArrayList<String>();
        if (isRoot && rootCommand == null) {
            return new CommandResult(-1, successMsg);
        }
        try {
            Process process = new ProcessBuilder(isRoot ? rootCommand : SHELL).redirectErrorStream(true).start();
            OutputStream os = process.getOutputStream();
            for (String command : commands) {
                os.write((command + "\n").getBytes("UTF-8"));
            }
            os.write("exit\n".getBytes("UTF-8"));
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (isNeedResultMsg) {
                    successMsg.add(line);
                }
            }
            reader.close();
            return new CommandResult(process.waitFor(), successMsg);
        } catch (Exception e) {
            LogUtil.e(e);
            return new CommandResult(-1, successMsg);
        }
    }

    public static boolean hasAmigoSu() {
        return isBinaryExist(AMIGO_SU);
    }

    public static boolean isSuExist() {
        return isBinaryExist(SU);
    }

    public static boolean hasRootPermission() {
        return getCurrentRootCommand() != null;
    }

    /**
     * The root command to use, as found at start-up for the phone's own one; null without root.
     */
    public static String getRootCommand() {
        return DataGhostApp.isHasAmigoSu() ? AMIGO_SU : (isSuExist() ? SU : null);
    }

    /**
     * The root command the phone has now; null without root.
     */
    public static String getCurrentRootCommand() {
        return hasAmigoSu() ? AMIGO_SU : (isSuExist() ? SU : null);
    }

    private static boolean isBinaryExist(String name) {
        for (String dir : BIN_DIRS) {
            if (new File(dir + name).exists()) {
                return true;
            }
        }
        return false;
    }

    public static class CommandResult {
        private final int result;
        private final List<String> successMsg;

        public CommandResult(int result, List<String> successMsg) {
            this.result = result;
            this.successMsg = successMsg;
        }

        public int getResult() {
            return result;
        }

        public List<String> getSuccessMsg() {
            return successMsg;
        }
    }
}
