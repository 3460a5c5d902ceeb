package com.syvalio.qd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the phone does (README: "Start the app") and prints what each screen shows.
 * The user's input is given as steps, separated by ';', in the property qd.steps:
 *   click ID-or-TEXT | type ID TEXT | back | wait MS | show | allow | deny (the answer to a permission dialog)
 * for example -Dqd.steps="click iv_setting; type et_ip 127.0.0.1; type et_port 5510; click 确定; show".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")     // a tall phone: every row of the Me tab is laid out
public class StartApp {
    @Test
    public void start() {
        AppHost host = new AppHost();
        host.launch();
        host.run(Long.getLong("qd.wait", 3000L));
        System.out.print(host.screen());
        for (String step : System.getProperty("qd.steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            switch (words[0]) {
                case "click":
                    host.click(step.trim().substring(6).trim());
                    break;
                case "type":
                    host.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    host.run(Long.parseLong(words[1]));
                    break;
                case "show":
                    System.out.print(host.screen());
                    break;
                case "allow":
                case "deny":
                    host.answerPermissions(words[0].equals("allow"));
                    break;
                default:
                    continue;
            }
            host.run(500);
        }
        System.out.print(host.screen());
    }
}
