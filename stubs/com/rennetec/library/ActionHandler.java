// Stand-in for the proximity SDK's own ActionHandler (missing from the tree): what runs a campaign's action
// and reports it (ProximityActivity).
package com.rennetec.library;

public interface ActionHandler {
    void processAction(String state, Object target, ProximityAction action);

    void logEvent(int objectId, String session, int eventIndex, int eventType);
}
