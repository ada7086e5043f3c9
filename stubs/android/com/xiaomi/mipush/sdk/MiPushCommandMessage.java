// Stand-in for the Xiaomi push SDK's MiPushCommandMessage (not served by any registry): a
// Serializable holder for the result of a push command, filled with setters by the sender.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String command;
    private ArrayList<String> commandArguments;
    private long resultCode;
    private String reason;

    /** The command name, e.g. "register" or "set-alias". */
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /** The command's arguments, e.g. the registration id for "register"; may be null. */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments == null ? null : new ArrayList<>(commandArguments);
    }

    /** 0 on success. */
    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    /** Why the command failed, or null. */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command='" + command + "', commandArguments=" + commandArguments
                + ", resultCode=" + resultCode + ", reason='" + reason + "'}";
    }
}
