/*
 * Checked exception that carries an integer error code beside the usual message and cause, so IPC
 * failures can be reported by number; the code can still be changed after construction.
 */
package com.evtanix.imsdk.ipc.exception;

public class IpcExcption extends Exception
{
    public static final int UNKOWN = 0;                    //未知的错误

    public static final int SERVICE_DISCONNECT = -1;       //服务断开连接的错误

    //存储错误代号
    private int code = UNKOWN;

    /**
     * Every constructor stores the given code, so the UNKOWN default on the field is replaced in
     * each instance built here.
     */
    public IpcExcption(int code)
    {
        super();
        this.code = code;
    }

    public IpcExcption(int code,String message)
    {
        super(message);
        this.code = code;
    }

    public IpcExcption(int code,String message,Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    public IpcExcption(int code,Throwable cause)
    {
        super(cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }


}
