package com.torberia.grades.statistics;

/**
 * 排名与绩点概况，均为直接显示的文字。
 */
public class RankSummary
{
	private String classRank;
	private String majorRank;
	private String yearProgress;
	private String entryProgress;

	public RankSummary(String classRank, String majorRank, String yearProgress, String entryProgress)
	{
		this.classRank = classRank;
		this.majorRank = majorRank;
		this.yearProgress = yearProgress;
		this.entryProgress = entryProgress;
	}

	public String getClassRank()
	{
		return classRank;
	}

	public String getMajorRank()
	{
		return majorRank;
	}

	public String getYearProgress()
	{
		return yearProgress;
	}

	public String getEntryProgress()
	{
		return entryProgress;
	}

	@Override
	public String toString()
	{
		return "RankSummary{" + classRank + ", " + majorRank + ", " + yearProgress + ", " + entryProgress + "}";
	}
}
