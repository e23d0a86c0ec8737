/*
 * Keeps the payment terminal settings in memory: terminal IP, transaction and status ports,
 * response timeout, password and its enabled flag. It mirrors them to a private SharedPreferences
 * file, with loadConfig copying stored values into the fields and saveConfig writing the fields
 * back. The setters change nothing on disk until saveConfig runs. The static appContext must be
 * assigned before any instance is built, as ConfigFileInitializer does.
 */
package com.altania.e1.Pagamento.Brigde;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class BridgeConfig {
    static Context appContext;

    /**
     * The string "null", -1 and false mark unset values and match the defaults loadConfig uses for
     * missing keys.
     */
    private String ipTerminal = "null";
    private int portaStatus = -1;
    private int portaTransacao = -1;
    private int timeoutResposta = -1;
    private String senha = "null";
    private boolean senhaHabilitada = false;

    private final SharedPreferences preferences;

    /**
     * Throws NullPointerException if appContext has not been set yet, since the preferences file
     * is opened here.
     */
    public BridgeConfig() {
        this.preferences = appContext.getSharedPreferences("com.altania.e1.Pagamento.Brigde.E1BridgeConfigs", Context.MODE_PRIVATE);
    }

    private void logConfig() {
        Log.d("ConfigFile", "ipTerminal: " + this.getIpTerminal());
        Log.d("ConfigFile", "portaTransacao: " + this.getTransactionPort());
        Log.d("ConfigFile", "portaStatus: " + this.getStatusPort());
        Log.d("ConfigFile", "timeoutResposta: " + this.getResponseTimeout());
        Log.d("ConfigFile", "senha: ****");
        Log.d("ConfigFile", "senhaHabilitada: " + this.isPasswordEnabled());
    }

    String getIpTerminal() {
        return this.ipTerminal;
    }

    int getStatusPort() {
        return this.portaStatus;
    }

    int getTransactionPort() {
        return this.portaTransacao;
    }

    String getPassword() {
        return this.senha;
    }

    int getResponseTimeout() {
        return this.timeoutResposta;
    }

    boolean isPasswordEnabled() {
        return this.senhaHabilitada;
    }

    /**
     * Returns false and leaves every field as it was when the file holds no entries at all. If
     * only some keys exist, the missing ones take the unset markers.
     */
    boolean loadConfig() {
        boolean allEntriesAreEmpty = this.preferences.getAll().isEmpty();

        if (allEntriesAreEmpty) {
            Log.e("ConfigFile", "Erro na leitura do arquivo");

            return false;
        }

        this.setIpTerminal(this.preferences.getString("ipTerminal", "null"));
        this.setTransactionPort(this.preferences.getInt("portaTransacao", -1));
        this.setStatusPort(this.preferences.getInt("portaStatus", -1));
        this.setResponseTimeout(this.preferences.getInt("timeoutResposta", -1));
        this.setPassword(this.preferences.getString("senha", "null"));
        this.setPasswordEnabled(this.preferences.getBoolean("senhaHabilitada", false));

        return true;
    }

    void setIpTerminal(String ipTerminal) {
        this.ipTerminal = ipTerminal;
    }

    void setStatusPort(int statusPort) {
        this.portaStatus = statusPort;
    }

    void setTransactionPort(int transactionPort) {
        this.portaTransacao = transactionPort;
    }

    void setPassword(String password) {
        this.senha = password;
    }

    void setPasswordEnabled(boolean passwordEnabled) {
        this.senhaHabilitada = passwordEnabled;
    }

    void setResponseTimeout(int responseTimeout) {
        this.timeoutResposta = responseTimeout;
    }

    /**
     * apply() commits in the background, so the log below can run before the write reaches disk.
     */
    void saveConfig() {
        SharedPreferences.Editor preferencesEditor = this.preferences.edit();

        preferencesEditor.putString("ipTerminal", this.getIpTerminal());
        preferencesEditor.putInt("portaTransacao", this.getTransactionPort());
        preferencesEditor.putInt("portaStatus", this.getStatusPort());
        preferencesEditor.putInt("timeoutResposta", this.getResponseTimeout());
        preferencesEditor.putString("senha", this.getPassword());
        preferencesEditor.putBoolean("senhaHabilitada", this.isPasswordEnabled());
        preferencesEditor.apply();

        this.logConfig();
    }
}
