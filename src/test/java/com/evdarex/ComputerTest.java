/*
 * Drives the mortgage calculator end to end under Robolectric and checks its figures against the
 * annuity and equal-principal formulas. Every test reaches ComputerActivity, either from the home
 * screen's fourth tab or from a house detail. It then switches the loan type in the header, fills
 * fields on whichever child page is current, taps the button tagged "compute" and reads the
 * ComputerResultActivity that opens. The @Before step must run before any of this, because the
 * calculator pages are ActivityGroup children that cannot launch without it.
 */
package com.evdarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdarex.ui.HouseDetailActivity;
import com.evdarex.ui.MainActivity;
import com.evdarex.ui.computer.ComputerActivity;
import com.evdarex.ui.computer.ComputerResultActivity;
import com.evdarex.ui.computer.Computer_MonthPayActivity;
import com.evdarex.util.view.SegumentedControl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The mortgage calculators, checked against the standard formulas.
 */
public class ComputerTest extends AppTest {

	/**
	 * Robolectric's ActivityThread has no system context, and its package manager does not know the
	 * SDK sandbox; launching an ActivityGroup's child asks both whether it is a sandbox activity.
	 */
	@Before
	public void systemContext() throws Exception {
		Context base = ((Application) app()).getBaseContext();
		PackageManager pm = base.getPackageManager();
		// Keeps the package manager's inner "mPM" interface object, so the proxy below can forward
		// every call it does not answer itself.
		final Object real = ReflectionHelpers.getField(pm, "mPM");
		Class<?> type = Class.forName("android.content.pm.IPackageManager");
		// A dynamic proxy over IPackageManager replaces the whole interface while changing the
		// answer of one method only.
		Object packages = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Only this method is intercepted; every other name falls through to the real
				// object.
				if (method.getName().equals("getSdkSandboxPackageName"))
					return "com.android.sdksandbox";
				try {
					// Method.invoke wraps anything the target throws in InvocationTargetException.
					return method.invoke(real, args);
				} catch (InvocationTargetException e) {
					// Rethrowing the cause means callers of the package manager see the exception
					// the real object threw, not the reflection wrapper.
					throw e.getCause();
				}
			}
		});
		// Swapping the proxy into the existing PackageManager affects every caller that already
		// holds it.
		ReflectionHelpers.setField(pm, "mPM", packages);
		// Gives the activity thread a system context, here the application's own base context,
		// which the child-activity launch asks for.
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
	}

	/**
	 * Clicks the fourth tab (index 3) and then the calculator button, and returns the
	 * ComputerActivity that those clicks start, obtained through next.
	 */
	static ComputerActivity computer() throws Exception {
		MainActivity main = home();
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
		main.findViewById(R.id.btn_calculator).performClick();
		return next(main, ComputerActivity.class);
	}

	/** The calculator page shown: an ActivityGroup's child, whose views its parent can't look up. */
	static Activity page(ComputerActivity computer) {
		// Called again at each use rather than kept, because loanType swaps which child activity
		// is current.
		return computer.getLocalActivityManager().getCurrentActivity();
	}

	/** The segment of the header: 0 commercial, 1 housing fund, 2 combined. */
	static void loanType(ComputerActivity computer, int index) {
		// The header's first child is the SegumentedControl, and index selects its radio button;
		// an index past its children leaves getChildAt returning null.
		ViewGroup header = (ViewGroup) computer.findViewById(R.id.headerViewGroup);
		((RadioButton) ((SegumentedControl) header.getChildAt(0)).getChildAt(index)).performClick();
	}

	static String text(Activity screen, int id) {
		// Casts the view to TextView, so an id for any other kind of view fails with
		// ClassCastException.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the calculate button of the page shown and opens the result it asks for. */
	static ComputerResultActivity compute(ComputerActivity computer) throws Exception {
		// The compute button lives in the child page's window, so it is found by its "compute" tag
		// on that window's decor view rather than through the parent.
		page(computer).getWindow().getDecorView().findViewWithTag("compute").performClick();
		return next(computer, ComputerResultActivity.class);
	}

	/**
	 * Standard level-payment formula with monthly rate r = yearly percent / 1200. For 700000 at
	 * 4.9% over 240 months, r ≈ 0.0040833, (1+r)^240 ≈ 2.659 and the payment ≈ 4581. A zero rate
	 * gives 0/0, which is NaN.
	 */
	static double annuity(double principal, double yearRatePercent, int months) {
		double r = yearRatePercent / 100 / 12;
		return principal * r * Math.pow(1 + r, months) / (Math.pow(1 + r, months) - 1);
	}

	@Test
	public void commercialLoanByUnitPriceWithAPickedRate() throws Exception {
		ComputerActivity computer = computer();
		// Tapping compute with every field empty must stop at a prompt asking for the unit price.
		page(computer).getWindow().getDecorView().findViewWithTag("compute").performClick();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("请输入单价(元/平米)", shadowOf(alert).getMessage().toString());
		alert.dismiss();

		type(page(computer), R.id.priceTextField, "10000");
		type(page(computer), R.id.areaTextField, "100");
		// The rate list's first item must put 4.9 into the rate field.
		page(computer).findViewById(R.id.interestRateButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Runs the main looper's queued work so the picked rate has reached the field before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4.9", text(page(computer), R.id.interestRateTextField));
		ComputerResultActivity result = compute(computer);
		// 10000 per square metre × 100 square metres gives 1000000; the expected down payment is
		// 30% of that (300000) and the loan is the remaining 700000 over a default 240 months.
		assertEquals("1000000元", text(result, R.id.houseTotalTextView));
		assertEquals("300000元", text(result, R.id.firstMonthPayTextView));
		assertEquals("700000元", text(result, R.id.loanTotalTextView));
		assertEquals("240月", text(result, R.id.loanMonthsTextView));
		// %.0f rounds to whole yuan, so the expected text is about "4581元".
		assertEquals(String.format("%.0f元", annuity(700000, 4.9, 240)), text(result, R.id.monthPayTextView));
		// The total repaid is the monthly payment × 240, about 1099466.
		assertEquals(String.format("%.0f元", annuity(700000, 4.9, 240) * 240), text(result, R.id.payTotalTextView));
	}

	@Test
	public void housingFundLoanByTotalWithEqualPrincipalListsEachMonth() throws Exception {
		ComputerActivity computer = computer();
		// Segment 1 is the housing-fund loan; the two clicks below choose the second options of
		// pay type and compute type.
		loanType(computer, 1);
		((RadioButton) ((ViewGroup) page(computer).findViewById(R.id.payTypeSegumented)).getChildAt(1)).performClick();
		((RadioButton) ((ViewGroup) page(computer).findViewById(R.id.computeTypeSegumented)).getChildAt(1)).performClick();
		// The total is entered in units of 万, so 50.5 stands for 505000 yuan.
		type(page(computer), R.id.loanTotalTextField, "50.5");
		page(computer).findViewById(R.id.loanYearsButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9); // 10年
		type(page(computer), R.id.interestRateTextField, "3.25");
		ComputerResultActivity result = compute(computer);
		assertEquals("120月", text(result, R.id.loanMonthsTextView));
		double r = 3.25 / 100 / 12;
		// Equal principal makes total interest P·r·(n+1)/2. With 505000, r = 3.25/1200 ≈ 0.0027083
		// and n = 120, that is ≈ 1367.7 × 60.5 ≈ 82746.
		assertEquals(String.format("%.0f元", 121 * 505000 * r / 2), text(result, R.id.interestTotalTextView));
		// The payment varies by month, so the result shows a tap-to-view label instead of a
		// figure, and tapping it opens the month list.
		assertEquals("点击查看", text(result, R.id.monthPayTextView));
		result.findViewById(R.id.monthPayTextView).performClick();
		Computer_MonthPayActivity months = next(result, Computer_MonthPayActivity.class);
		ListView list = (ListView) months.findViewById(R.id.listView);
		assertEquals(120, rows(list));
		assertTrue(screen(months).contains("第1期"));
		// The first month repays 505000/120 ≈ 4208.33 of principal plus 505000·r ≈ 1367.71 of
		// interest, about 5576.04 in total.
		assertTrue(screen(months), screen(months).contains(String.format("%.2f元", 505000 / 120.0 + 505000 * r)));
	}

	@Test
	public void combinedLoanAddsBothParts() throws Exception {
		ComputerActivity computer = computer();
		loanType(computer, 2);
		page(computer).getWindow().getDecorView().findViewWithTag("compute").performClick();
		// In combined mode the first missing field reported is the commercial loan amount.
		assertEquals("请输入商业贷款(万)", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		type(page(computer), R.id.loan1TextField, "30");
		type(page(computer), R.id.loan2TextField, "20");
		page(computer).findViewById(R.id.rate1Button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 基准利率8.5折, commercial
		page(computer).findViewById(R.id.rate2Button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 基准利率9折, housing fund
		shadowOf(Looper.getMainLooper()).idle();
		// The commercial base rate 4.9 × 0.85 = 4.165, and the housing-fund base rate 3.25 × 0.9 =
		// 2.925.
		assertEquals("4.165", text(page(computer), R.id.rate1TextField));
		assertEquals("2.925", text(page(computer), R.id.rate2TextField));
		ComputerResultActivity result = compute(computer);
		// The combined payment is the sum of each part's annuity over 240 months: 300000 at 4.165%
		// and 200000 at 2.925%.
		assertEquals(String.format("%.0f元", annuity(300000, 4.165, 240) + annuity(200000, 2.925, 240)), text(result, R.id.monthPayTextView));
		// 30 + 20 万 gives a total loan of 500000 yuan.
		assertEquals("500000元", text(result, R.id.loanTotalTextView));
	}

	@Test
	public void aHousesPricesFillTheCommercialPage() throws Exception {
		// Opens the first house from the home list, and its calculate button must carry that
		// house's figures into the commercial page.
		HouseDetailActivity detail = HouseDetailsTest.detail(home(), 0);
		detail.findViewById(R.id.btn_calculate).performClick();
		ComputerActivity computer = next(detail, ComputerActivity.class);
		assertEquals("13542", text(page(computer), R.id.priceTextField));
		assertEquals("48", text(page(computer), R.id.areaTextField));
		// 13542 × 48 = 650016 yuan, which is 65 in units of 万.
		assertEquals("65", text(page(computer), R.id.loanTotalTextField));
	}
}
