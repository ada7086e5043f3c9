package com.belrobex.cloud.projectcloud.entity;

/**
 * Declared answer type of APIService.getExpertService; no caller reads it.
 */
public class ExpertService {
}
