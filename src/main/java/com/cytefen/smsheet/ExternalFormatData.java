/*
 * Mutable holder for an external display string and an external interchange string, each set
 * through its own setter.
 */
package com.cytefen.smsheet;

public final class ExternalFormatData {
    
    public String externalFormatDisplay;
    
    public void setExternalFormatDisplay(String externalFormatDisplay) {
        this.externalFormatDisplay = externalFormatDisplay;
    }
    
    public String externalFormatInterchange;
    
    public void setExternalFormatInterchange(String externalFormatInterchange) {
        this.externalFormatInterchange = externalFormatInterchange;
    }
}
