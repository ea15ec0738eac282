/* Stand-in for CyberLink for Java's UPnP Action: named in and out arguments, posted to the in-process device. */
package org.cybergarage.upnp;

import java.util.HashMap;
import java.util.Map;

public class Action {
    private final Device device;
    private final String name;
    private final Map<String, String> arguments = new HashMap<>();

    Action(Device device, String name) {
        this.device = device;
        this.name = name;
    }

    public void setArgumentValue(String name, String value) {
        arguments.put(name, value);
    }

    public String getArgumentValue(String name) {
        return arguments.get(name);
    }

    public boolean postControlAction() {
        return device.control(name, arguments);
    }
}
