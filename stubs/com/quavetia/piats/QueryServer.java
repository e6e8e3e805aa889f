package com.quavetia.piats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the product query server, which can't be had here: serves the query page on
 * 127.0.0.1 from stubs/products.txt (a code and the eight fields a line), as ProductInfo reads it.
 */
public class QueryServer {

	// ProductInfo's ids of the fields
	private static final String[] IDS = {"36", "49", "55", "64", "118", "124", "136", "156"};

	private final HttpServer server;

	public QueryServer() throws IOException {
		Map<String, String[]> products = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get("stubs/products.txt"))) {
			String[] fields = line.split("\t");
			products.put(fields[0], fields);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pim/code/codeQuery.jsf", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String code = query == null ? "" : query.replaceAll("(^|.*&)code=([^&]*).*", "$2");
			String page = "<html><head><title>产品信息查询</title></head><body><div class=\"title3\">查询时间："
					+ String.format("%tF %<tT", new Date()) + "</div>";
			String[] product = products.get(code);
			for (int i = 0; product != null && i < IDS.length; i++) {
				page += "<div id=\"j_id33:j_id" + IDS[i] + "\"><span class=\"input\">" + product[i + 1] + "</span></div>";
			}
			byte[] body = (page + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pim/code/codeQuery.jsf";
	}

	public void stop() {
		server.stop(0);
	}

}
