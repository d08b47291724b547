package com.obnedor.vortexcrm.helper;

public class UrlDetails {

    // Namespace of every SOAP action ("Synergy.CRM/<Method>")
    public String getNameSpace() {
        return Utils.NAMESPACE;
    }
}
