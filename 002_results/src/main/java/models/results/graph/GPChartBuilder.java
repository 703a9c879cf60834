/*
 * Builds JFreeChart line charts of simulation results stored in a database: waiting list, doctor
 * effort, referral rate and patient utility over time. Each public create_ method picks a dataset
 * builder by payment mode. The builder opens its own connection, selects the simulation ids that
 * have the requested doctor and patient counts, averages a measure over those simulations at each
 * time step and returns one XY series. Simulations are selected in Java by counting rows per
 * simid, and the matches are written as a quoted SQL list that is spliced into the aggregate
 * query. Calls share no state, because every builder opens and closes its own connection before
 * the dataset goes to createChart.
 */
package models.results.graph;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import models.results.common.DatabaseFactory;
import models.results.common.DatabaseManagerPostgres;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class GPChartBuilder {
    private static final long serialVersionUID = 1L;
    
    /**
     * Capitation datasets keep simulations whose fee is 0, and FFS datasets keep those whose fee
     * is above 0.
     */
    public enum PAYMENT_MODE {capitation, ffs};
    /**
     * The builders turn RL into the id prefix "RL" and RC into "BR", followed by "-" and the
     * network size.
     */
    public enum CHOICE_MODE {RC, RL};
    
    public JFreeChart create_Wait(String filter, String doctorCount,String patientCount, String networkSize, PAYMENT_MODE pm, CHOICE_MODE cm){
    	// m is the doctor-to-patient ratio shown only in the title; for example, 10 doctors and
    	// 1000 patients give 0.01. The parse runs outside any try block, so a non-numeric count
    	// throws NumberFormatException to the caller, and a zero patient count gives Infinity or
    	// NaN instead of an error.
    	double m=Double.parseDouble(doctorCount)/Double.parseDouble(patientCount);
    	JFreeChart chart = null;
    	// The two branches cover both enum values, so null is returned only when pm is null.
    	if (pm == PAYMENT_MODE.capitation){
    		XYDataset ds;
    		ds=createCapitationWaitDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Waiting list (Payment mode: Capitation, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "patients", "time");
    	}
    	if (pm == PAYMENT_MODE.ffs){
    		XYDataset ds;
    		ds=createFFSWaitDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Waiting list (Payment mode: FFS, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "patients", "time");
    	}
    	return chart;
    }
    
    /**
     * Follows the same flow as create_Wait, but uses the effort builders and the y-axis label
     * "effort".
     */
    public JFreeChart create_Effort(String filter, String doctorCount,String patientCount, String networkSize, PAYMENT_MODE pm, CHOICE_MODE cm){
    	double m=Double.parseDouble(doctorCount)/Double.parseDouble(patientCount);
    	JFreeChart chart = null;
    	if (pm == PAYMENT_MODE.capitation){
    		XYDataset ds;
    		ds=createCapitationEffortDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Effort (Payment mode: Capitation, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "effort", "time");
    	}
    	if (pm == PAYMENT_MODE.ffs){
    		XYDataset ds;
    		ds=createFFSEffortDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Effort (Payment mode: FFS, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "effort", "time");
    	}
    	return chart;
    }    
    
    /**
     * Follows the same flow as create_Wait, but uses the referral builders, whose values are
     * ratios rather than counts.
     */
    public JFreeChart create_Referrals(String filter, String doctorCount,String patientCount, String networkSize, PAYMENT_MODE pm, CHOICE_MODE cm){
    	double m=Double.parseDouble(doctorCount)/Double.parseDouble(patientCount);
    	JFreeChart chart = null;
    	if (pm == PAYMENT_MODE.capitation){
    		XYDataset ds;
    		ds=createCapitationReferralDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Referral rate (Payment mode: Capitation, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "referral rate", "time");
    	}
    	if (pm == PAYMENT_MODE.ffs){
    		XYDataset ds;
    		ds=createFFSReferralDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Referral rate (Payment mode: FFS, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "referral rate", "time");
    	}
    	return chart;
    }     
    
    /**
     * Follows the same flow as create_Wait, but uses the welfare builders, which plot negated
     * patient utility.
     */
    public JFreeChart create_Welfare(String filter, String doctorCount,String patientCount, String networkSize, PAYMENT_MODE pm, CHOICE_MODE cm){
    	double m=Double.parseDouble(doctorCount)/Double.parseDouble(patientCount);
    	JFreeChart chart = null;
    	if (pm == PAYMENT_MODE.capitation){
    		XYDataset ds;
    		ds=createCapitationWelfareDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Patient utility (Payment mode: Capitation, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "utility", "time");
    	}
    	if (pm == PAYMENT_MODE.ffs){
    		XYDataset ds;
    		ds=createFFSWelfareDataSet(filter, doctorCount, patientCount, networkSize, cm);
    		chart = createChart(ds, "Patient utility (Payment mode: FFS, choice mode: " + cm +", GP density: "+m+", network size: "+networkSize+")", "utility", "time");
    	}
    	return chart;
    }
    
    /**
     * Keeps simulations that match the prefix, network size, filter and counts and whose fee is
     * exactly 0. It then averages patient utility at each selected time step. Any exception is
     * printed and the dataset is returned as it stands; it has no series if the failure came
     * before addSeries, so the caller gets an empty chart instead of an error.
     */
    private XYDataset createCapitationWelfareDataSet(String filter, String doctorCount, String patientCount,
			String networkSize, CHOICE_MODE cm) {
    	XYSeriesCollection dataset = new XYSeriesCollection();
		Connection c = null;
		XYSeries series = null;
		// If cm is null, cprefix stays empty and the id pattern becomes "-<size>%".
		String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
		try {
			c = DatabaseFactory.getInstance()
					.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			Statement s = c.createStatement();
			// Both id lists are built before the main query, which uses the final list as a
			// literal IN clause.
			String sl = getNSSet(s, Double.parseDouble(doctorCount), Double.parseDouble(patientCount), cprefix, networkSize, filter);
			// The "=" operator keeps only simulations whose fee equals 0.
			sl=getNSSetForFeeCriterion(s, sl, "=");
			// The sign is flipped, so a mean utility of -3.2 is plotted as 3.2. The mod(time, 7)=0
			// condition reads only time steps 0, 7, 14 and so on.
			String sql = "select A.time, round(cast(avg(-1*(A.utility)) as float),5) as utility "
				+ " from rt_patient A "
				+ " where A.simid in "+sl+" and mod(time, 7)=0" 
				+ " group by A.time order by A.time";
			// PostgreSQL has no two-argument round for double precision, so this variant casts to
			// numeric before rounding to 5 decimals.
			if (DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres)
					sql = "select A.time, round(cast(avg(-1*(A.utility)) as numeric),5) as utility "
						+ " from rt_patient A "
						+ " where A.simid in "+sl+" and mod(time, 7)=0" 
						+ " group by A.time order by A.time";
				
			System.out.println(sql);
			series = new XYSeries("utility");
			ResultSet rs = s.executeQuery(sql);
			while (rs.next()) {
				// Time is read as an int for the x value; each row adds one point in ascending
				// time order.
				series.add(rs.getInt("time"), rs.getDouble("utility"));
			}
			dataset.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is closed whether or not the query succeeded.
			if (c != null)
				try {
					c.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return dataset;
    }
    
    /**
     * This method differs from the capitation version only in the fee operator ">", which keeps
     * simulations with a positive fee.
     */
    private XYDataset createFFSWelfareDataSet(String filter, String doctorCount, String patientCount,
			String networkSize, CHOICE_MODE cm) {
    	XYSeriesCollection dataset = new XYSeriesCollection();
		Connection c = null;
		String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
		XYSeries series = null;
		try {
			c = DatabaseFactory.getInstance()
					.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			Statement s = c.createStatement();
			String sl = getNSSet(s, Double.parseDouble(doctorCount), Double.parseDouble(patientCount), cprefix, networkSize, filter);
			sl=getNSSetForFeeCriterion(s, sl,">");
			String sql = "select A.time, round(cast(avg(-1*(A.utility)) as float),5) as utility "
					+ " from rt_patient A "
					+ " where A.simid in "+sl+" and mod(time, 7)=0" 
					+ " group by A.time order by A.time";
			if (DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres)
						sql = "select A.time, round(cast(avg(-1*(A.utility)) as numeric),5) as utility "
							+ " from rt_patient A "
							+ " where A.simid in "+sl+" and mod(time, 7)=0" 
							+ " group by A.time order by A.time";			
			series = new XYSeries("utility");
			ResultSet rs = s.executeQuery(sql);
			while (rs.next()) {
				series.add(rs.getInt("time"), rs.getDouble("utility"));
			}
			dataset.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return dataset;
    }    
    
    /**
     * The join on simid brings in p_certainty from condition_treatment for the doctor rows of the
     * same simulation. The fee filter is "=", so this series covers simulations with fee 0.
     */
    private XYDataset createCapitationReferralDataSet(String filter, String doctorCount, String patientCount,
			String networkSize, CHOICE_MODE cm) {
    	XYSeriesCollection dataset = new XYSeriesCollection();
		Connection c = null;
		String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
		XYSeries series = null;
		try {
			c = DatabaseFactory.getInstance()
					.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			Statement s = c.createStatement();
			String sl = getNSSet(s, Double.parseDouble(doctorCount), Double.parseDouble(patientCount), cprefix, networkSize, filter);
			sl=getNSSetForFeeCriterion(s, sl, "=");
			// The rate is the mean referrals divided by the mean of all three outcomes, then by
			// the mean of 1-p_certainty. For example, means of 2 referrals, 5 nothing and 3
			// treatments give 0.2, and a mean p_certainty of 0.5 turns that into 0.4.
			String sql = "select A.time, cast(avg(referralcount) as float)/cast(avg(nothingcount)+avg(treatmentcount)+avg(referralcount)as float)/avg(1-p_certainty) as referral_rate"
					+ " from rt_doctor A inner join condition_treatment T on A.simid = T.simid"
					+ " where A.simid in "+sl+" and mod(time, 7)=0" 
					+ " group by A.time order by time";
			System.out.println(sql);
			series = new XYSeries("referrals");
			ResultSet rs = s.executeQuery(sql);
			while (rs.next()) {
				series.add(rs.getInt("time"), rs.getDouble("referral_rate"));
			}
			dataset.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return dataset;
    }    
    
    /**
     * This method is identical to the capitation referral builder except that ">" keeps
     * simulations with a positive fee.
     */
    private XYDataset createFFSReferralDataSet(String filter, String doctorCount, String patientCount,
			String networkSize, CHOICE_MODE cm) {
    	XYSeriesCollection dataset = new XYSeriesCollection();
		Connection c = null;
		String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
		XYSeries series = null;
		try {
			c = DatabaseFactory.getInstance()
					.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			Statement s = c.createStatement();
			String sl = getNSSet(s, Double.parseDouble(doctorCount), Double.parseDouble(patientCount), cprefix, networkSize, filter);
			sl=getNSSetForFeeCriterion(s, sl,">");
			String sql = "select A.time, cast(avg(referralcount) as float)/cast(avg(nothingcount)+avg(treatmentcount)+avg(referralcount) as float)/avg(1-p_certainty) as referral_rate"
					+ " from rt_doctor A inner join condition_treatment T on A.simid = T.simid"
					+ " where A.simid in "+sl+" and mod(time, 7)=0" 
					+ " group by A.time order by time";
			System.out.println(sql);
			series = new XYSeries("referrals");
			ResultSet rs = s.executeQuery(sql);
			while (rs.next()) {
				series.add(rs.getInt("time"), rs.getDouble("referral_rate"));
			}
			dataset.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return dataset;
    }     
    
    /**
     * Unlike the welfare and referral builders, this builder picks ids with the filter-only
     * getNSSet and narrows them in SQL. The LIKE parameter restricts the prefix and network size,
     * and the join with fees keeps rows whose fee is 0.
     */
    private XYDataset createCapitationEffortDataSet(String filter, String doctorCount, String patientCount,
			String networkSize, CHOICE_MODE cm) {
    	XYSeriesCollection dataset = new XYSeriesCollection();
		Connection c = null;
		String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
		XYSeries series = null;
		try {
			c = DatabaseFactory.getInstance()
					.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			Statement s = c.createStatement();
			String sl = getNSSet(s, filter, Double.parseDouble(doctorCount), Double.parseDouble(patientCount));
			// The mean baseeffort is rounded to 2 decimals and sampled every 7 time steps.
			String sql = "select A.time, round(cast(avg(baseeffort) as float),2) as effort "
					+ " from rt_doctor A inner join fees T on A.simid = T.simid"
					+ " where A.simid like ? and A.simid in "+sl+" and mod(time, 7)=0 and fee=0 "
					+ "group by A.time order by A.time";
			// The PostgreSQL variant casts to numeric because round with a scale argument is not
			// defined there for double precision.
			if (DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres)
						sql = "select A.time, round(cast(avg(baseeffort) as numeric),2) as effort "
						+ " from rt_doctor A inner join fees T on A.simid = T.simid"
						+ " where A.simid like ? and A.simid in "+sl+" and mod(time, 7)=0 and fee=0 "
						+ "group by A.time order by A.time";				
			System.out.println(sql);
			series = new XYSeries("effort");
			PreparedStatement ps = c.prepareStatement(sql);
			// With cprefix "RL" and networkSize "4", the parameter is "RL-4%", which matches ids
			// that start with that text.
			ps.setString(1, cprefix+"-"+networkSize+"%");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				series.add(rs.getInt("time"), rs.getDouble("effort"));
			}
			dataset.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return dataset;
    }    
    
    /**
     * This builder matches the capitation effort builder except that fee>0 keeps only simulations
     * with a positive fee.
     */
    private XYDataset createFFSEffortDataSet(String filter, String doctorCount, String patientCount,
			String networkSize, CHOICE_MODE cm) {
    	XYSeriesCollection dataset = new XYSeriesCollection();
		Connection c = null;
		String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
		XYSeries series = null;
		try {
			c = DatabaseFactory.getInstance()
					.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			Statement s = c.createStatement();
			String sl = getNSSet(s, filter, Double.parseDouble(doctorCount), Double.parseDouble(patientCount));
			String sql = "select A.time, round(cast(avg(baseeffort) as float),2) as effort "
					+ " from rt_doctor A inner join fees T on A.simid = T.simid"
					+ " where A.simid like ? and A.simid in "+sl+" and mod(time, 7)=0 and fee>0 "
					+ "group by A.time order by A.time";
				if (DatabaseFactory.getInstance() instanceof DatabaseManagerPostgres)
					sql = "select A.time, round(cast(avg(baseeffort) as numeric),2) as effort "
						+ " from rt_doctor A inner join fees T on A.simid = T.simid"
						+ " where A.simid like ? and A.simid in "+sl+" and mod(time, 7)=0 and fee>0 "
						+ "group by A.time order by A.time";
			System.out.println(sql);
			series = new XYSeries("effort");
			PreparedStatement ps = c.prepareStatement(sql);
			// This is the same start-anchored prefix pattern as in the capitation builder.
			ps.setString(1, cprefix+"-"+networkSize+"%");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				series.add(rs.getInt("time"), rs.getDouble("effort"));
			}
			dataset.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return dataset;
    }     
    /**
     * Callers pass the measure as the range (y-axis) label and "time" as the domain (x-axis)
     * label, so time ends up on the x-axis.
     */
    private JFreeChart createChart(XYDataset dataset, String title,
    		String rangeLabel, String domainLabel) {
			// The legend and tooltips are enabled and URL generation is turned off. The domain
			// label goes to the x-axis and the range label to the y-axis.
			JFreeChart chart = ChartFactory.createXYLineChart(title, domainLabel,
					rangeLabel, dataset, PlotOrientation.VERTICAL, true, true, false);
			XYPlot plot = (XYPlot) chart.getPlot();
			// Panning lets the user drag the plot along both axes.
			plot.setDomainPannable(true);
			plot.setRangePannable(true);
			// Zero margins make the first and last sampled time steps sit on the edges of the
			// x-axis.
			plot.getDomainAxis().setLowerMargin(0.0);
			plot.getDomainAxis().setUpperMargin(0.0);
			// Lines are drawn at zero on both axes, which helps when values such as negated
			// utility lie close to or cross zero.
			plot.setDomainZeroBaselineVisible(true);
			plot.setRangeZeroBaselineVisible(true);
			return chart;
	}

	/**
	 * This builder takes the same route as the effort builder, with the filter-only id selection,
	 * the prefix LIKE and the fee=0 join, but averages waitinglist.
	 */
	private XYDataset createCapitationWaitDataSet(String filter, String doctorCount, String patientCount,
			String networkSize, CHOICE_MODE cm) {
		XYSeriesCollection dataset = new XYSeriesCollection();
		Connection c = null;
		String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
		XYSeries series = null;
		try {
			c = DatabaseFactory.getInstance()
					.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
			Statement s = c.createStatement();
			String sl = getNSSet(s, filter, Double.parseDouble(doctorCount), Double.parseDouble(patientCount));
			// round(avg(waitinglist),2) has no cast and no PostgreSQL branch, so one query text is
			// used for every database.
			String sql = "select A.time, round(avg(waitinglist),2) as wait "
					+ " from rt_doctor A inner join fees T on A.simid = T.simid"
					+ " where A.simid like ? and A.simid in "+sl+" and mod(time, 7)=0 and fee=0 "
					+ "group by A.time order by A.time";
			series = new XYSeries("wait");
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, cprefix+"-"+networkSize+"%");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				series.add(rs.getInt("time"), rs.getDouble("wait"));
			}
			dataset.addSeries(series);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
		return dataset;
	}
	
	 /**
	  * This builder matches the capitation waiting-list builder except for fee>0, which keeps
	  * simulations with a positive fee.
	  */
	 private XYDataset createFFSWaitDataSet(String filter, String doctorCount, String patientCount,
				String networkSize, CHOICE_MODE cm) {
		 	XYSeriesCollection dataset = new XYSeriesCollection();
			Connection c = null;
			String cprefix=""; if (cm == CHOICE_MODE.RL) cprefix="RL"; if (cm == CHOICE_MODE.RC) cprefix="BR";
			XYSeries series = null;
			try {
				c = DatabaseFactory.getInstance()
						.getConnection("gp_model_2", "gsim", "DB_PASSWORD");
				Statement s = c.createStatement();
				String sl = getNSSet(s, filter, Double.parseDouble(doctorCount), Double.parseDouble(patientCount));
				String sql = "select A.time, round(avg(waitinglist),2) as wait "
					+ " from rt_doctor A inner join fees T on A.simid = T.simid"
					+ " where A.simid like ? and A.simid in "+sl+" and mod(time, 7)=0 and fee>0 "
					+ "group by A.time order by A.time";
				System.out.println(sql);
				series = new XYSeries("wait");
				PreparedStatement ps = c.prepareStatement(sql);
				ps.setString(1, cprefix+"-"+networkSize+"%");
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					series.add(rs.getInt("time"), rs.getDouble("wait"));
				}
				dataset.addSeries(series);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					try {
						c.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
			}
			return dataset;
		}
	 
	 // Returns an SQL list "('id1','id2',...)" of the simulations having exactly dc doctors and pc patients, "(NULL)" (matching nothing) if none
	 private String getNSSet(Statement st, String filter, double dc, double pc) throws SQLException{
		 String dquery="", pquery="";
		 ResultSet rs;
		 // A null filter counts rows for every simulation. Otherwise the filter is wrapped as
		 // "%filter%", so it matches anywhere in the id.
		 if (filter!=null){
			 dquery="select simid, count(*) as c from doctor where simid  like ? group by simid";
			 pquery="select simid, count(*) as c from patient where simid like ? group by simid";
		 }
		 else{
			 dquery="select simid, count(*) as c from doctor group by simid";
			 pquery="select simid, count(*) as c from patient group by simid";
		 }
		 
		 PreparedStatement dps=st.getConnection().prepareStatement(dquery);
		 if (filter!=null) dps.setString(1, "%"+filter+"%");
		 rs=dps.executeQuery();
		 Set<String> sl=null;
		 Set<String> dl=new HashSet<String>();
		 while (rs.next()){
			 String s=rs.getString("simid");
			 double c=rs.getDouble("c");
			 // The counts are compared as doubles with ==, which is exact for whole numbers. So dc
			 // 10.0 matches a simulation with 10 doctor rows, while 10.5 matches none.
			 if (c==dc)
				 dl.add(s);
		 }
		 rs.close();
		 
		 PreparedStatement pps=st.getConnection().prepareStatement(pquery);
		 if (filter!=null) pps.setString(1, "%"+filter+"%");
		 rs=pps.executeQuery();
		 Set<String> pl=new HashSet<String>();
		 while (rs.next()){
			 String s=rs.getString("simid");
			 double c=rs.getDouble("c");
			 if (c==pc)
				 pl.add(s);
		 }
		 rs.close();
		 
		 sl=new HashSet<String>();
		 // This is an intersection: with doctor counts {s1:10, s2:12} and patient counts {s1:1000,
		 // s2:1000}, dc=10 and pc=1000 give dl={s1}, pl={s1,s2} and so sl={s1}. The order of the
		 // ids in the output is HashSet order, which is not fixed.
		 for (String sd : dl){
			 for (String sp : pl){
				 if (sd.equals(sp))
					 sl.add(sp);
			 }
		 }
		 // The ids are quoted and joined with commas, with no comma before the first one. An empty
		 // list is written "(NULL)", since "()" is not valid SQL.
		 String setns="(";
		 for (String s : sl){
			 if (setns.length()>1) setns+=",";
			 setns+="'"+s+"'";
		 }
		 setns+=setns.length()>1 ? ")" : "NULL)";
		 return setns;
	 }
	 
	 // Keeps only the simulations of the given list whose fee compares to 0 with the given operator
	 private String getNSSetForFeeCriterion(Statement st, String setns, String sym) throws SQLException{
		 ResultSet rs;
		 // sym is spliced in as the operator, so "=" gives fee=0 and ">" gives fee>0. An input of
		 // "(NULL)" matches no rows and produces "(NULL)" again.
		 String query="select simid from fees where simid in "+setns+" and fee"+sym+"0";
		 System.out.println(query);
		 rs=st.executeQuery(query);
		 // A simulation with several qualifying fee rows appears only once, because the ids are
		 // collected in a set.
		 Set<String> dl=new HashSet<String>();
		 while (rs.next()){
			 String s=rs.getString("simid");
			 dl.add(s);
		 }
		 rs.close();
		 
		 // The ids are written in the same quoted, comma-separated form as in getNSSet, with
		 // "(NULL)" standing for an empty result.
		 String setns2="(";
		 for (String s : dl){
			 if (setns2.length()>1) setns2+=",";
			 setns2+="'"+s+"'";
		 }
		 setns2+=setns2.length()>1 ? ")" : "NULL)";
		 return setns2;
	 }
	 
	 // Like the filter-only variant, but restricted to simulations whose id starts with "<cprefix>-<size>"
	 private String getNSSet(Statement st, double dc, double pc, String cprefix, String size, String filter) throws SQLException{
		 String dquery="", pquery="";
		 ResultSet rs;
		
		 // Both LIKE patterns must match. A null filter becomes "%%", which accepts any non-null
		 // simid.
		 dquery="select simid, count(*) as c from doctor where simid like ? and simid like ? group by simid";
		 System.out.println(dquery);
		 PreparedStatement dps=st.getConnection().prepareStatement(dquery);
		 // The prefix pattern is anchored at the start of the id, while the filter pattern on the
		 // next line may match anywhere.
		 dps.setString(1, cprefix+"-"+size+"%");
		 dps.setString(2, "%"+(filter==null?"":filter)+"%");
		 rs=dps.executeQuery();
		 Set<String> sl=null;
		 Set<String> dl=new HashSet<String>();
		 while (rs.next()){
			 String s=rs.getString("simid");
			 double c=rs.getDouble("c");
			 if (c==dc)
				 dl.add(s);
		 }
		 rs.close();
		 
		 String sql1="(";
		 for (String s : dl){
			 if (sql1.length()>1) sql1+=",";
			 sql1+="'"+s+"'";
		 }
		 // The doctor-matched ids are rendered as an IN list so that the patient count can be
		 // limited to them.
		 sql1+=sql1.length()>1 ? ")" : "NULL)";
		 
		 // Every id counted here already comes from dl, so the intersection below keeps each entry
		 // of pl whose patient count equals pc.
		 pquery="select simid, count(*) as c from patient where simid in "+sql1+" group by simid";
		 System.out.println(pquery);
		 rs=st.executeQuery(pquery);
		 Set<String> pl=new HashSet<String>();
		 while (rs.next()){
			 String s=rs.getString("simid");
			 double c=rs.getDouble("c");
			 if (c==pc)
				 pl.add(s);
		 }
		 rs.close();
		 
		 sl=new HashSet<String>();
		 for (String sd : dl){
			 for (String sp : pl){
				 if (sd.equals(sp))
					 sl.add(sp);
			 }
		 }
		 // The result is rendered the same way as in the filter-only getNSSet, with "(NULL)" when
		 // no simulation has both counts.
		 String setns="(";
		 for (String s : sl){
			 if (setns.length()>1) setns+=",";
			 setns+="'"+s+"'";
		 }
		 setns+=setns.length()>1 ? ")" : "NULL)";
		 return setns;
	 }
}
