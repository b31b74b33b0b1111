package com.torberia.grades.statistics;

/**
 * 一类课程的学分：已修学分与要求学分。
 */
public class CreditItem
{
	private String name;
	private float currentCredit;
	private float totalCredit;

	public CreditItem(String name, float currentCredit, float totalCredit)
	{
		this.name = name;
		this.currentCredit = currentCredit;
		this.totalCredit = totalCredit;
	}

	public String getName()
	{
		return name;
	}

	public float getCurrentCredit()
	{
		return currentCredit;
	}

	public float getTotalCredit()
	{
		return totalCredit;
	}
}
