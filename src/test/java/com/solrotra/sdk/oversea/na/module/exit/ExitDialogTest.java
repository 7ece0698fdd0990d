/*
 * Launches the host, waits for init and opens the exit dialog twice: the left button closes it
 * without any exit message, the right one sends exit_success and removes the dialog.
 */
package com.solrotra.sdk.oversea.na.module.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;
import com.syrino.ly11.example.ExampleHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exit dialog (with the init data's logout image): cancel keeps the game, exit ends it with 1003. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void cancelKeepsTheGameAndExitReportsExitSuccess() {
        ExampleHost host = new ExampleHost();
        host.launch();
        host.awaitMessage("init_success");

        RastarSDKPoxy.getInstance().showExitDialog();
        // settle lets the dialog come up before its views are looked up by id name.
        host.settle();
        assertNotNull(host.find("rs_exit_image"));
        host.tap("rs_exit_left_btn");
        assertNull(host.find("rs_exit_image"));
        assertNull(host.findMessage("exit_success"));

        RastarSDKPoxy.getInstance().showExitDialog();
        host.settle();
        host.tap("rs_exit_right_btn");
        // The game message is the event name and its data joined by |, with null data here.
        assertEquals("exit_success|null", host.awaitMessage("exit_success"));
        assertNull(host.find("rs_exit_right_btn"));
    }
}
