package com.amazon.swat;

/**
 * SWAT-specific Map information provider.
 *
 */
public class MAPInformationProvider extends com.amazon.identity.auth.device.api.MAPInformationProvider {

}
