/* Stand-in for the AGWL library: a small replacement written from the calls in this project. */
package org.askalon.agwl.cgwd.activity;

import java.util.ArrayList;
import java.util.List;

import org.askalon.agwl.cgwd.dataport.DataEvalPort;

/**
 * Picks the case branch whose value matches the data eval port, else the default branch.
 */
public class SwitchActivity extends GenericActivity {

	private DataEvalPort dataEval;
	private List<CaseBranch> caseBranches = new ArrayList<CaseBranch>();
	private ActivityBlock defaultBranch;

	/** Creates an unnamed switch. */
	public SwitchActivity() {
		super(null);
	}

	/** @param name the activity name */
	public SwitchActivity(String name) {
		super(name);
	}

	/** @return the data eval port, may be null */
	public DataEvalPort getDataEval() {
		return dataEval;
	}

	/** @param dataEval the data eval port */
	public void setDataEval(DataEvalPort dataEval) {
		this.dataEval = dataEval;
	}

	/** @return the live list of case branches, in order */
	public List<CaseBranch> getCaseBranches() {
		return caseBranches;
	}

	/** @param caseBranch a case branch to append */
	public void addCaseBranch(CaseBranch caseBranch) {
		caseBranches.add(caseBranch);
	}

	/** @return the default branch, may be null */
	public ActivityBlock getDefaultBranch() {
		return defaultBranch;
	}

	/** @param defaultBranch the default branch, stored as given */
	public void setDefaultBranch(ActivityBlock defaultBranch) {
		this.defaultBranch = defaultBranch;
	}

	/** @return the case bodies in order, then the default branch */
	@Override
	public ActivityBlock getInnerActivities() {
		ActivityBlock all = new ActivityBlock();
		for (CaseBranch c : caseBranches) {
			if (c.getCaseBody() != null) {
				all.addAll(c.getCaseBody());
			}
		}
		if (defaultBranch != null) {
			all.addAll(defaultBranch);
		}
		return all;
	}
}
