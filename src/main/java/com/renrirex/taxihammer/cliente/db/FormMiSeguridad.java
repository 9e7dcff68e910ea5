/*
 * Plain holder of the alert contact form, read by MyApplication.updateMiSeguridad, which posts
 * each field as a string parameter under its own name. Nothing here validates the values; whatever
 * the screen sets is sent as is, and a field left unset goes into the request bundle as null.
 */
package com.renrirex.taxihammer.cliente.db;

/**
 * The alert contact; "1" or "0" in the two states.
 */
public class FormMiSeguridad {
    String alertName;
    String alertEmail;
    String alertCelPhone;
    /**
     * Kept as text, like the other state, because the request carries every field as a string.
     */
    String stateCelPhone;
    String stateAlert;

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public String getAlertEmail() {
        return alertEmail;
    }

    public void setAlertEmail(String alertEmail) {
        this.alertEmail = alertEmail;
    }

    public String getAlertCelPhone() {
        return alertCelPhone;
    }

    public void setAlertCelPhone(String alertCelPhone) {
        this.alertCelPhone = alertCelPhone;
    }

    public String getStateCelPhone() {
        return stateCelPhone;
    }

    public void setStateCelPhone(String stateCelPhone) {
        this.stateCelPhone = stateCelPhone;
    }

    public String getStateAlert() {
        return stateAlert;
    }

    public void setStateAlert(String stateAlert) {
        this.stateAlert = stateAlert;
    }
}
