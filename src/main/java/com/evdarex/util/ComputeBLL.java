/*
 * Mortgage arithmetic and option lists for the calculator screens. ShangYe and GongJiJin apply the
 * same two formulas to one loan: a declining equal-principal schedule when payType is true, and a
 * fixed annuity instalment otherwise. ZuHe runs one of each on two amounts that share a term and
 * adds their results slot by slot. Rates are monthly fractions and terms are months; the rate
 * lists are JSON arrays loaded by name.
 */
package com.evdarex.util;

import android.content.Context;

import cn.ralnelin.BLL;
import cn.ralnelin.File;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ComputeBLL extends BLL {
	public ComputeBLL(Context context) {
		super(context);
	}

	public String[] loanPercents() {
		List<String> result = new ArrayList<String>();
		// Counts down, so index 0 is 9 and index 8 is 1.
		for (int i = 9; i >= 1; i--) {
			result.add(String.format("%1$d成", i));
		}
		return result.toArray(new String[result.size()]);
	}

	public String[] loanYears() {
		List<String> result = new ArrayList<String>();
		// Fifty entries where index i is i+1 years, e.g. index 0 is "1年(12期)".
		for (int i = 1; i <= 50; i++) {
			result.add(String.format("%1$d年(%2$d期)", i, i * 12));
		}
		return result.toArray(new String[result.size()]);
	}

	public JSONArray shangYeRates() {
		return new File(_context).loadJSONs("computer_shangye");
	}

	public JSONArray gongJiJinRates() {
		return new File(_context).loadJSONs("computer_gongjijin");
	}

	/**
	 * [商业/公积金]
	 * 
	 * @param payType
	 *            是否等额本金 等额本金:true 等额本息:false
	 * @param computeType
	 *            简易/专业 专业:true
	 * @param price
	 *            单价
	 * @param area
	 *            面积
	 * @param loanPercent
	 *            贷款成数(0-1)
	 * @param loanTotal
	 *            贷款总额
	 * @param loanMonths
	 *            总月数
	 * @param interestRate
	 *            利率/月
	 * @return {{购房总价，贷款总额，还款总额，支付利息，自备款，还款月数}，等额本息每月还款额(Double)/等额本金每月还款额(Double数组)}
	 */
	public Object[] ShangYe(boolean payType, boolean computeType, int price,
			double area, double loanPercent, double loanTotal, int loanMonths,
			double interestRate) {
		// Simple mode derives the loan from price×area×loanPercent and ignores loanTotal;
		// professional mode uses loanTotal and leaves the price-based slots null.
		if (!computeType)
			loanTotal = price * area * loanPercent;
		if (payType) {
			// Equal principal pays a fixed principal each month plus interest on the remaining
			// balance. Example with L=120000, n=12, r=0.005: principal is 10000, the first payment
			// is 10600, the last is 10050, and total interest is 13×120000×0.005/2 = 3900.
			double loanMonthTotal = loanTotal / loanMonths;
			// (n+1)·L·r/2 is the sum of the interest over the declining balances L, L−L/n, …, L/n.
			double allInererst = (loanMonths + 1) * loanTotal * interestRate
					/ 2;
			List<Double> pays = new ArrayList<Double>();
			for (int i = 0; i < loanMonths; i++) {
				pays.add((loanTotal - i * loanMonthTotal) * interestRate
						+ loanMonthTotal);
			}
			// Slot order is total price, loan, total repaid, interest, down payment, months; the
			// second element is an Object[] of monthly Doubles.
			return new Object[] {
					new Object[] {
							computeType ? null : Double.valueOf(price * area),
							loanTotal, loanTotal + allInererst, allInererst,
							computeType ? null : Double.valueOf(price * area
									* (1 - loanPercent)), loanMonths },
					pays.toArray() };
		} else {
			// Annuity formula M = L·r·(1+r)^n/((1+r)^n−1). Example with L=100000, r=0.005, n=12:
			// (1.005)^12 ≈ 1.06168, so M ≈ 8606.6, total ≈ 103279 and interest ≈ 3279. A zero rate
			// gives 0/0, which is NaN.
			double monthPay = Math.pow(1 + interestRate, loanMonths) * interestRate
					* loanTotal
					/ (Math.pow(1 + interestRate, loanMonths) - 1);
			double allPay = monthPay * loanMonths;
			return new Object[] {
					new Object[] {
							computeType ? null : Double.valueOf(price * area),
							loanTotal, allPay, allPay - loanTotal,
							computeType ? null : Double.valueOf(price * area
									* (1 - loanPercent)), loanMonths }, monthPay };
		}
	}

	/**
	 * Same computation and result layout as ShangYe.
	 */
	public Object[] GongJiJin(boolean payType, boolean computeType, int price,
			double area, double loanPercent, double loanTotal, int loanMonths,
			double interestRate) {
		if (!computeType)
			loanTotal = price * area * loanPercent;
		if (payType) {
			double loanMonthTotal = loanTotal / loanMonths;
			double allInererst = (loanMonths + 1) * loanTotal * interestRate
					/ 2;
			List<Double> pays = new ArrayList<Double>();
			for (int i = 0; i < loanMonths; i++) {
				pays.add((loanTotal - i * loanMonthTotal) * interestRate
						+ loanMonthTotal);
			}
			return new Object[] {
					new Object[] {
							computeType ? null : Double.valueOf(price * area),
							loanTotal, loanTotal + allInererst, allInererst,
							computeType ? null : Double.valueOf(price * area
									* (1 - loanPercent)), loanMonths },
					pays.toArray() };
		} else {
			double monthPay = Math.pow(1 + interestRate, loanMonths) * interestRate
					* loanTotal
					/ (Math.pow(1 + interestRate, loanMonths) - 1);
			double allPay = monthPay * loanMonths;
			return new Object[] {
					new Object[] {
							computeType ? null : Double.valueOf(price * area),
							loanTotal, allPay, allPay - loanTotal,
							computeType ? null : Double.valueOf(price * area
									* (1 - loanPercent)), loanMonths }, monthPay };
		}
	}

	/**
	 * [组合]
	 * 
	 * @param payType
	 *            是否等额本金 等额本金:true 等额本息:false
	 * @param loanTotal1
	 *            商业贷款总额
	 * @param loanTotal2
	 *            公积金贷款总额
	 * @param loanMonths
	 *            总月数
	 * @param interestRate1
	 *            商业利率/月
	 * @param interestRate2
	 *            公积金利率/月
	 * @return {{购房总价，贷款总额，还款总额，支付利息，自备款，还款月数}，等额本息每月还款额(Double)/等额本金每月还款额(Double数组)}
	 */
	public Object[] ZuHe(boolean payType, double loanTotal1, double loanTotal2,
			int loanMonths, double interestRate1, double interestRate2) {
		// Both calls use professional mode with zero price, area and percent, so only the given
		// totals matter, and slots 0 and 4 of each result are null.
		Object[] result1 = ShangYe(payType, true, 0, 0, 0, loanTotal1,
				loanMonths, interestRate1), result2 = GongJiJin(payType, true,
				0, 0, 0, loanTotal2, loanMonths, interestRate2);
		double monthPay = 0;
		if (!payType)
			monthPay = (Double) result1[1] + (Double) result2[1];
		// Slots 0 and 4 stay null because no house price is known here.
		Object[] RESULT = new Object[6];
		RESULT[1] = (Double) ((Object[]) result1[0])[1]
				+ (Double) ((Object[]) result2[0])[1];
		RESULT[2] = (Double) ((Object[]) result1[0])[2]
				+ (Double) ((Object[]) result2[0])[2];
		RESULT[3] = (Double) ((Object[]) result1[0])[3]
				+ (Double) ((Object[]) result2[0])[3];
		RESULT[5] = loanMonths;
		if (payType) {
			List<Double> monthPays = new ArrayList<Double>();
			for (int i = 0; i < loanMonths; i++) {
				// Both schedules have loanMonths entries because they share the term, so index i
				// lines up across them.
				monthPays.add((Double) ((Object[]) result1[1])[i]
						+ (Double) ((Object[]) result2[1])[i]);
			}
			return new Object[] { RESULT, monthPays.toArray() };
		} else {
			return new Object[] { RESULT, monthPay };
		}
	}
}
