// Stand-in for the host platform: shows what a load service loaded (called on the UI thread).
package org.jkiss.dbeaver.model.runtime.load;

public interface ILoadVisualizer<RESULT> {

    void completeLoading(RESULT result);
}
