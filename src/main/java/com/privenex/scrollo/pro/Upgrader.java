/*
 * Binds the pro SKU to UpgraderBase and supplies its two hooks. getSavedProState reads App.isPro.
 * updateProState logs the new state and forwards it to ProHelper, which saves it and enforces the
 * free limits. The upgrader is disabled when FORCE_PRO is set.
 */
package com.privenex.scrollo.pro;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.scrollo.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.UpgraderBase;

public class Upgrader extends UpgraderBase {

    static String TAG = "Upgrader";

    public Upgrader(AppCompatActivity context) {
        super(context, ProConfig.SKU_PRO);
        this.setEnabled(!App.FORCE_PRO);
    }


    @Override
    protected void updateProState(boolean state) {
        LogHelper.log(TAG, "updateProState "+state);
        ProHelper.updateProState(state);
    }

    @Override
    protected boolean getSavedProState() {
        return App.isPro();
    }
}
