// The start program (stands in for the Unity engine and the device): runs GameSession under
// Robolectric and exits. Command: mvn -q test-compile exec:java
package com.wd.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class GameMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
