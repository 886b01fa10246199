/*
 * Holds recordings that share one date, in insertion order, in a list that starts empty.
 */
package qa.MozaicGO.Android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordingsGroup {
    public Date date;
    public List<Recording> children = new ArrayList<Recording>();

    public RecordingsGroup(){}
    /**
     * Keeps the caller's list itself, so a change made through either reference is seen by both; a
     * null list makes isEmpty, the count and the add methods throw NullPointerException.
     */
    public RecordingsGroup(Date date, List<Recording> children){
        this.date = date;
        this.children = children;
    }
    public boolean isEmpty(){
        return this.children.isEmpty();
    }
    public void addRecodrings(List<Recording> recordings){
        children.addAll(recordings);
    }
    public void setDate(Date date){
        this.date=date;
    }

    public Date getDate() {
        return date;
    }

    public int getChildrenCount(){
        return children.size();
    }

    public void addRecording(Recording recording) {
        this.children.add(recording);
    }
}
