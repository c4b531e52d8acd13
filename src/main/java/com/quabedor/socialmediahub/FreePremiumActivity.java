/*
 * Earns coins by rewarded video. onCreate shows the saved balance, registers this activity as the
 * listener and starts loading a video. The button plays the video once it is loaded, or starts a
 * new load otherwise. Each reward is added to the saved coins and copied into MainActivity's
 * static state, and each closed video starts loading the next one.
 */
package com.quabedor.socialmediahub;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.quabedor.utils.DatabaseInformation;
import com.quabedor.utils.DatabaseManager;

/**
 * Coins are earned by watching rewarded videos; MainActivity spends 50 a day and shows no ads
 * while coins are left.
 */
public class FreePremiumActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private TextView textCoins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_premium);
        textCoins = findViewById(R.id.textCoins);
        showCoins(DatabaseManager.ReadDatabaseInformation(getApplicationContext()));

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // The ad unit id comes from resources; a failed load ends in
        // onRewardedVideoAdFailedToLoad.
        rewardedVideoAd.loadAd(getString(R.string.admob_rewarded_ad_unit), new AdRequest.Builder().build());
    }

    private void showCoins(DatabaseInformation databaseInformation) {
        textCoins.setText(getString(R.string.app_coins) + " " + databaseInformation.getCoins());
    }

    public void onButtonClickWatchVideo(View view) {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            loadRewardedVideoAd();
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Reads the saved copy afresh rather than keeping one, so coins written elsewhere since
        // onCreate are not overwritten.
        DatabaseInformation databaseInformation = DatabaseManager.ReadDatabaseInformation(getApplicationContext());
        databaseInformation.setCoins(databaseInformation.getCoins() + reward.getAmount());
        DatabaseManager.WriteDatabaseInformation(getApplicationContext(), databaseInformation);
        MainActivity.databaseInformation = databaseInformation;
        // Ads stay on only while no coins are left: with 40 coins and a reward of 10, the total is
        // 50 and showAds becomes false.
        MainActivity.showAds = databaseInformation.getCoins() <= 0;
        showCoins(databaseInformation);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Only a notice; no retry is scheduled, and a later button press starts the next load.
        Toast.makeText(this, getString(R.string.app_no_video), Toast.LENGTH_SHORT).show();
    }
}
