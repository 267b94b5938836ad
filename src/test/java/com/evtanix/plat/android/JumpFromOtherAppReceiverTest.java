/*
 * Tests the receiver for jumps from other apps: a stock-assistant intent becomes a static pending
 * jump whose page is the first of its effective page list and whose code is the given stock, and
 * the app is started through its logo activity. An intent of any other type clears the pending
 * jump to null.
 */
package com.evtanix.plat.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.JumpTarget;

@RunWith(RobolectricTestRunner.class)
public class JumpFromOtherAppReceiverTest {

    @Test
    public void stockAssistantJumpIsKeptForTheStockPageAndBringsTheAppUp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent jump = new Intent();
        jump.putExtra("param_type", "stock_assistant");
        jump.putExtra("param_stock_code", "AUTD");
        jump.putExtra("param_stock_name", "gold");
        jump.putExtra("param_effective_pagelist", new int[] {2351});
        new JumpFromOtherAppReceiver().onReceive(app, jump);

        // The pending jump is a static field, so it outlives the receiver instance and is read
        // from there directly.
        JumpTarget target = JumpFromOtherAppReceiver.pendingJumpParam;
        assertEquals(2351, target.getPageId());
        assertEquals("AUTD", target.getStockCode());
        assertArrayEquals(new int[] {2351}, target.getPageIds());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AndroidLogoActivity.class.getName(), launch.getComponent().getClassName());

        Intent other = new Intent();
        other.putExtra("param_type", "other");
        // A fresh receiver instance still clears the jump left by the first, because the field is
        // shared.
        new JumpFromOtherAppReceiver().onReceive(app, other);
        assertNull(JumpFromOtherAppReceiver.pendingJumpParam);
    }
}
