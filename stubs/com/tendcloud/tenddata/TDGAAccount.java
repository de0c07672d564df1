/*
 * Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata): keeps and logs what it gets.
 */
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Each setAccount call replaces the static current account; the setters only store and log their
 * value.
 */
public class TDGAAccount {
    private static TDGAAccount current;
    private final String accountId;
    private AccountType accountType;
    private String gameServer;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        current = new TDGAAccount(accountId);
        Log.i(TalkingDataGA.TAG, "account=" + accountId);
        return current;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
        Log.i(TalkingDataGA.TAG, "accountType=" + accountType);
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
        Log.i(TalkingDataGA.TAG, "gameServer=" + gameServer);
    }

    public enum AccountType {
        ANONYMOUS, REGISTERED
    }
}
