/*
 * Event that carries a result-code ordinal. The constructor sets loginFlag for LOGIN and
 * successFlag for SUCCESS, and leaves both false for any other code.
 */
package com.zennora;

public class Events {
    public static class ModeEvent
    {
        public int type;
        public boolean loginFlag = false;
        public boolean successFlag = false;

        public ModeEvent(int type){
            this.type = type;

            if( type== WifiConstants.ResultCode.LOGIN.ordinal() )
                loginFlag = true;
           else if( type== WifiConstants.ResultCode.SUCCESS.ordinal() )
                successFlag = true;
        }
    }
}
