package com.pelsatec.smarthome.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.pelsatec.api.callback.EntryCallback;
import com.pelsatec.smarthome.R;
import com.pelsatec.smarthome.sqlite.UserInfo;

import java.io.Serializable;

/**
 * Network settings, the menu's network entry, one tab per way of reaching a gateway: cloud login
 * (FragmentP2P), a gateway by IP and port (FragmentDNS), by MAC (FragmentMAC), the account's
 * gateways (FragmentServerList) and the gateways of the LAN (FragmentHistory). The IP tab opens
 * the saved LAN sessions (HistoryActivity).
 */
public class NetSettingActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private FragmentP2P p2pFragment;
    private FragmentDNS dnsFragment;
    private FragmentMAC macFragment;
    private FragmentServerList serverListFragment;
    private FragmentHistory historyFragment;
    /** The tab on screen. */
    private Fragment currentFragment;
    private View historyButton;
    private View gatewayModeLayout;

    private void hideFragments(FragmentTransaction transaction) {
        Fragment[] fragments = {p2pFragment, dnsFragment, macFragment, serverListFragment,
                historyFragment};
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * Adds the tab's fragment the first time, shows it afterwards.
     */
    private void showOrAdd(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.layout_net_fragment, fragment);
        }
        currentFragment = fragment;
    }

    private void showFragment(int checkedId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        historyButton.setVisibility(View.GONE);
        gatewayModeLayout.setVisibility(View.GONE);
        switch (checkedId) {
        case R.id.rb_net_p2p:
            if (p2pFragment == null) {
                p2pFragment = new FragmentP2P();
            }
            showOrAdd(transaction, p2pFragment);
            break;
        case R.id.rb_net_dns:
            if (dnsFragment == null) {
                dnsFragment = new FragmentDNS();
            }
            showOrAdd(transaction, dnsFragment);
            historyButton.setVisibility(View.VISIBLE);
            break;
        case R.id.rb_net_mac:
            if (macFragment == null) {
                macFragment = new FragmentMAC();
            }
            showOrAdd(transaction, macFragment);
            break;
        case R.id.rb_net_server:
            if (serverListFragment == null) {
                serverListFragment = new FragmentServerList();
            }
            showOrAdd(transaction, serverListFragment);
            break;
        case R.id.rb_net_gateway:
            if (historyFragment == null) {
                historyFragment = new FragmentHistory();
            }
            showOrAdd(transaction, historyFragment);
            gatewayModeLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        transaction.commitAllowingStateLoss();
        // The fragment's views exist from here on, which loadGateways needs.
        fragmentManager.executePendingTransactions();
        // The LAN is searched the first time its tab shows.
        if (currentFragment == historyFragment && !historyFragment.loaded) {
            historyFragment.loaded = true;
            loadGateways(true);
        }
        bindReplyCallback();
    }

    /**
     * Searches the LAN (scan) or lists the account's saved gateways in the LAN tab.
     */
    private void loadGateways(boolean scan) {
        historyFragment.loadGateways(scan, this);
    }

    /**
     * The gateway's replies go to one callback: the tab on screen when it takes them itself
     * (MAC, LAN), otherwise this screen.
     */
    private void bindReplyCallback() {
        if (currentFragment instanceof EntryCallback) {
            api.getHandler().setReportCallback((EntryCallback) currentFragment);
        } else {
            api.getHandler().setReportCallback(this);
        }
    }

    @Override
    public void onEntry(int id, int state, String description) {
        super.onEntry(id, state, description);
        if (serverListFragment != null) {
            // The reply to a gateway removal takes the gateway off the list.
            serverListFragment.removeServer(id);
            serverListFragment.dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_net_history:
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra("list", (Serializable) new UserInfo(this).getLanUsers());
            startActivity(intent);
            break;
        case R.id.btn_gateway_scan:
            loadGateways(true);
            break;
        case R.id.btn_gateway_saved:
            loadGateways(false);
            break;
        default:
            // Any other clicked view closes the screen.
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_setting);
        fragmentManager = getSupportFragmentManager();
        historyButton = findViewById(R.id.btn_net_history);
        gatewayModeLayout = findViewById(R.id.layout_gateway_mode);
        // Runs before the radio listener is set, so the first tab is not opened twice.
        showFragment(R.id.rb_net_p2p);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_net_setting);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFragment(checkedId);
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The MAC and LAN tabs claim the reply callback in their onResume, whether on screen
        // or not; it goes back to the tab on screen.
        bindReplyCallback();
    }
}
