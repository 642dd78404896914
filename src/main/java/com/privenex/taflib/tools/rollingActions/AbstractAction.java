package com.privenex.taflib.tools.rollingActions;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class AbstractAction {

    public static String TAG = "AbstractAction";
    protected String mTag;

    private boolean mEnabled = true;
    protected String mPositiveMessage;
    protected String mNegativeMessage;
    protected String mMoreInfo;
    protected boolean mResultState = false;
    protected volatile boolean mIsRunning = false;
    protected volatile boolean mIsAlive = false;

    protected WeakReference<ActionListener>mListenerPtr;


    public AbstractAction(){
        this("", null);
    }

    public AbstractAction(String tag){
        this(tag, null);
    }

    public AbstractAction(String tag, ActionListener l){
        mTag=tag;
        mListenerPtr =  new WeakReference<ActionListener>(l);
    }

    /**
     * Once checkRunning() returns false the flag stays false until the next callRun().
     */
    public boolean isRunning(){
        // still running only while checkRunning() agrees
        mIsRunning = mIsRunning && checkRunning();
        return mIsRunning;
    }

    //The worker class will call the listener to notify the calling client
    //about the result of action.
    protected void sendResult(){
        // Results are sent at most once per run, because the flag is cleared after the first send.
        // After stop() nothing is reported.
        if(mIsRunning){
            // The listener is held weakly. If it has been collected, the result is dropped but the
            // run still counts as finished.
            ActionListener listener = mListenerPtr.get();
            if(listener !=null){
                listener.actionDone(this);
            }
            mIsRunning=false;
        }
    }

    //The worker class will call the listener to notify the calling client
    //about the result of action.
    protected void sendResult(boolean result){
            // The result is stored before sending, so the listener's getState() sees this run's
            // outcome.
            setResult(result);
            sendResult();
    }

    protected void setResult(boolean result){
        mResultState = result;
    }

    public void setActionListener(ActionListener l){
        mListenerPtr =  new WeakReference<ActionListener>(l);
    }

    public boolean isEnabled(){
        return mEnabled;
    }

    public void setEnabled(boolean enabled){
        mEnabled=enabled;
    }

    public void stop(){
        mIsRunning = false;
    }


    public boolean checkRunning(){
        // overridden by children to report whether the action is still running
        return true;
    }

    // Should be implemented by children to do the actual work.
    public void run(){}

    // Result of the last run, as set through setResult().
    public boolean getState(){
        return mResultState;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public String getPositiveMessage() {
        return mPositiveMessage;
    }

    public void setPositiveMessage(String positiveMessage){
        mPositiveMessage = positiveMessage;
    }


    public String getNegativeMessage() {
        return mNegativeMessage;
    }

    public void setNegativeMessage(String negativeMessage){
        mNegativeMessage=negativeMessage;
    }

    public String getMoreInfo() {
        return mMoreInfo;
    }

    public void setMoreInfo(String moreInfo){
        mMoreInfo = moreInfo;
    }


    /**
     * The flags are set before run(), so a sendResult() made synchronously inside run() is still
     * delivered. A thrown exception is reported as a failed result.
     */
    public void callRun(){
        if(Gtaf.isDebug())LogHelper.log(TAG, "callRun", getTag());
        setEnabled(true);

        mIsRunning = true;
        mIsAlive = true;
        try{
            run();
        }catch(Exception e){
            LogHelper.logx(TAG, "callRun", e);
            sendResult(false);
        }
    }

}
