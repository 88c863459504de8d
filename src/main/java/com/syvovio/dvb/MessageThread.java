/*
 * Holds a ZeroMQ socket and request message for a thread; getResponse returns whatever responseMsg
 * currently holds.
 */
package com.syvovio.dvb;

import zmq.Msg;
import zmq.SocketBase;

public class MessageThread extends Thread {
    SocketBase sc=null;
    Msg callMsg = null; 
    Msg responseMsg=null;
    MessageThread(SocketBase sc,Msg callMsg)
    {
        this.sc=sc;
        this.callMsg=callMsg;
    }
    
    Msg getResponse()
    {
        return responseMsg;
        
    }
}
