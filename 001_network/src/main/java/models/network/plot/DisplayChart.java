package models.network.plot;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.servlet.ServletUtilities;

/**
 * Servlet that answers with a PNG chart for the request parameter "beta".
 */
public class DisplayChart extends HttpServlet {


	public void init() throws ServletException {
		// Do nothing
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// A missing parameter gives null here.
		String beta = request.getParameter("beta");
		
		ChartBuilder creator = new ChartBuilder();

		JFreeChart chart = creator.createChart(beta);

		/* Create a temporary file to save the png.*/
		
		// Create a temporary file of this request's own, so concurrent requests never share one.
		File tempFile = File.createTempFile("beta", ".png");
		try {
			// Save the chart to the temporary file.
			ChartUtilities.saveChartAsPNG(tempFile, chart, 650, 500);
			// Send the file as the response.
			ServletUtilities.sendTempFile(tempFile, response);
		} finally {
			// After the application sends the file, or fails to, we can delete it.
			tempFile.delete();
		}
		
		
	}

}
