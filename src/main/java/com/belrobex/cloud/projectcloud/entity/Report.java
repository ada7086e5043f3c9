package com.belrobex.cloud.projectcloud.entity;

/**
 * A row of the report table; it holds the same fields as a report list entry.
 */
public class Report extends ReportList {
}
