/*
 * Runs a list of actions one after another inside a retained fragment, starting each only after
 * the previous one reported success. addAction makes the roller each action's listener, and
 * startRolling starts the first action. Each report arrives in actionDone, which records a result
 * message, advances progress and tells listeners. It then starts the next action or ends the
 * chain. mRolledActionsCount serves both as the index of the next action and as the count of
 * finished ones.
 */
package com.privenex.taflib.tools.rollingActions;

import android.os.Bundle;

import com.privenex.taflib.entities.ResultMessage;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.TaskFragment;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

public class ActionsRoller extends TaskFragment implements ActionListener{

    public static String TAG = ActionsRoller.class.getSimpleName();

    private ArrayList<ResultMessage>mResultMessagesList;

    private volatile float mProgress;
    private volatile float mProgressStep;
    private volatile  boolean mIsRolling;
    private volatile int mRolledActionsCount = 0;
    private List<AbstractAction> mActions = new ArrayList<>();
    private WeakArrayList<ActionsRollerListener> mListeners;

    public ActionsRoller(){
        mListeners = new WeakArrayList<>();
        reset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across activity re-creation, so the running chain and its
        // results survive.
        setRetainInstance(true);

    }


    /**
     * Stopping every action first clears their running flags, so their later reports no longer
     * reach actionDone. A new message list replaces the old one, so a list fetched earlier keeps
     * the old results.
     */
    public void reset(){
        stopActions();
        mIsRolling = false;
        mRolledActionsCount=0;
        mProgress = 0;
        mResultMessagesList = new ArrayList<ResultMessage>();
    }


    public void startRolling() {
        try{
            // A second start is refused and leaves the running chain alone.
            if(mIsRolling){
                LogHelper.logx(new Exception("Rolling was already started"));
                return;
            }

            reset();

            // Progress gained per finished action; with 4 actions the step is 0.25.
            mProgressStep = (float)1/mActions.size();

            if (mActions.size() == 0)  throw  new Exception("No actions found");
            mIsRolling = true;


            mActions.get(mRolledActionsCount).setEnabled(true);
            mActions.get(mRolledActionsCount).callRun();

        }catch (Exception error){
            LogHelper.logx(error);
            if (mRolledActionsCount < mActions.size()) {
                mActions.get(mRolledActionsCount).sendResult(false);
            }
        }

    }


    public void stopActions(){
        for(AbstractAction action:mActions){
            if(action!=null){
                action.stop();
            }
        }
    }


    //The worker class will call the listener to notify the calling client
    //about the result of action.
    @Override
    public synchronized void actionDone(AbstractAction action) {
        mRolledActionsCount++;

        // For example, the third report out of 4 actions gives 3 * 0.25 = 0.75.
        mProgress = (mRolledActionsCount*mProgressStep);

        // An action that turned itself off during its run adds no message but still counts toward
        // progress.
        if(action.isEnabled()){
            String resultMessage ;
            if(action.getState()){
                resultMessage = action.getPositiveMessage();
            }else{
                resultMessage = action.getNegativeMessage();
            }
            mResultMessagesList.add(new ResultMessage(action.getState(),
                    resultMessage, action.getMoreInfo()));
        }

        notifyOnProgressListener(mProgress, action);

        try {
            // Waits 200 ms on the reporting action's thread before moving on, and holds this
            // object's lock meanwhile.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        // A failed action ends the chain, and so does the last one. If actions report from within
        // run(), each next action runs nested inside this call.
        if(action.getState() && (mRolledActionsCount < mActions.size())){
            mActions.get(mRolledActionsCount).callRun();
        }else{

            stopRolling();
        }
    }


    /**
     * Only ends the chain; progress and messages stay readable until the next reset.
     */
    public void stopRolling() {

        mIsRolling = false;
        mRolledActionsCount = 0;
    }


    public void addListener(ActionsRollerListener l){
        mListeners.addUnique(l);
    }

    public void removeListener(ActionsRollerListener l){
        mListeners.remove(l);
    }

    private void notifyOnProgressListener(float progress, AbstractAction action){
        for (ActionsRollerListener l: mListeners) {
            l.onRollerProgress(progress, action);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }




    public void addAction(AbstractAction action) {
        action.setActionListener(this);
        mActions.add(action);
    }


    public boolean isRolling() {
        return mIsRolling;
    }


    /**
     * Returns the live list, so the roller's additions show in it until reset replaces it.
     */
    public ArrayList<ResultMessage> getResultMessagesList(){
        return mResultMessagesList;
    }

    public ResultMessage[] getResultMessagesArray() {
        return mResultMessagesList.toArray(new ResultMessage[mResultMessagesList.size()]);
    }

    public void addResultMessage(ResultMessage resultMessage) {
        mResultMessagesList.add(resultMessage);
    }

    public int getResultMessagesCount() {
        return mResultMessagesList.size();
    }


    public void clearActions() {
        mActions.clear();
    }

    public float getProgress() {
        return mProgress;
    }




}
