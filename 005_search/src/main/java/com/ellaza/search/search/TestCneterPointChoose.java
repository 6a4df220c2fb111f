/*
 * Measures how close CenterPointChoose picks come to known coordinates for Beijing addresses.
 * testChoose reads an answer file and queries each name with the 300 threshold. It appends name,
 * nid, picked name and distance to an output file and writes names with no result to an error
 * file. evaluation then rereads that output and reports the share of lines whose distance exceeds
 * 200, so main must run the two in that order.
 */
package com.ellaza.search.search;

import com.ellaza.search.common.pojo.POIObject;
import com.ellaza.search.queryparser.QueryPreParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class TestCneterPointChoose {
    /**
     * Distance threshold passed to CenterPointChoose.get for each query.
     */
    public static double minx = 300;

    public void testChoose(String answerFile, String output, String error) throws Exception {
        QueryPreParser parser = new QueryPreParser();
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(answerFile), "gb2312"));
        // Both writers open in append mode, so repeated runs add to earlier output.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output, true), "gb2312"));
        BufferedWriter err = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(error, true), "gb2312"));
        String line;
        try {
            while ((line = br.readLine()) != null) {
                String tmp[] = line.split(",");
                // Each answer line needs at least four comma-separated fields: the name is field 1
                // up to its first colon, the longitude is field 3 and the latitude is field 2.
                Answer answer = new Answer(tmp[1].split(":")[0], tmp[3], tmp[2]);
                POIObject poiObject = CenterPointChoose.get("北京市", answer.getName(), minx);
                if (poiObject != null) {
                    // Distance between the picked POI and the expected location, written as the
                    // fourth field that evaluation reads back.
                    double dis = parser.getDistance(parser.getPoint(poiObject.getLon(), poiObject.getLat()), parser.getPoint(answer.getLon(), answer
                            .getLat()));
                    System.out.println(answer.getName() + "  " + poiObject.getNid() + "  " + poiObject.getName() + "  " + dis);
                    bw.write(answer.getName() + "," + poiObject.getNid() + "," + poiObject.getName() + "," + dis);
                    bw.write("\n");
                } else {
                    System.err.println(answer.getName() + " 没有结果");
                    err.write(answer.getName() + "\n");

                }
            }
        } finally {
            // Closing in finally flushes buffered lines even when a query throws partway through
            // the file.
            br.close();
            bw.close();
            err.close();
        }
    }

    /**
     * Inner holder for one expected answer: a name plus its longitude and latitude strings.
     */
    class Answer {
        private String name;
        private String lon;
        private String lat;

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        String getLon() {
            return lon;
        }

        void setLon(String lon) {
            this.lon = lon;
        }

        String getLat() {
            return lat;
        }

        void setLat(String lat) {
            this.lat = lat;
        }

        Answer() {
        }

        Answer(String name, String lon, String lat) {
            this.name = name;
            this.lon = lon;
            this.lat = lat;

        }

        @Override
        public String toString() {
            return "Answer{" + "name='" + name + '\'' + ", lon='" + lon + '\'' + ", lat='" + lat + '\'' + '}';
        }
    }

    public void evaluation(String output, String evaluation) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(output), "gb2312"));
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(evaluation, true), "gb2312"));
        String line;
        int total = 0;
        int wrong = 0;
        try {
            while ((line = br.readLine()) != null) {
                total++;
                String tmp[] = line.split(",");
                // Reads the fourth field, the distance testChoose wrote; a value above 200 counts
                // as wrong and the whole line is copied to the evaluation file.
                if (Double.parseDouble(tmp[3]) > 200) {
                    wrong++;
                    bw.write(line + "\n");
                }
            }
            // With an empty output file this divides 0 by 0 as doubles and prints NaN.
            System.out.println((double) wrong / total);
        } finally {
            br.close();
            bw.close();
        }
    }

    public static void main(String args[]) throws Exception {
        String answer = "D:\\data\\地址\\北京市.dic";
        String output = "e:/output.txt";
        String error = "e:/error.txt";
        String evaluation = "e:/out_evaluation.txt";
        new TestCneterPointChoose().testChoose(answer, output, error);
        new TestCneterPointChoose().evaluation(output, evaluation);
    }
}
