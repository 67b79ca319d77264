/*
 * Exposes a shared PaymentDao whose get, findAll, insert, update and delete all pass straight to
 * BaseDao, so payment requests behave exactly as the base class defines them for Payment.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Payment;

import java.util.List;

public class PaymentDao extends BaseDao<Payment> {
    private static final PaymentDao INSTANCE = new PaymentDao();

    public static final PaymentDao getInstance() {
        return INSTANCE;
    }

    @Override
    public Payment get(Integer id) {
        return super.get(id);
    }

    @Override
    public List<Payment> findAll() {
        return super.findAll();
    }

    @Override
    public String insert(Payment entity) {
        return super.insert(entity);
    }

    @Override
    public String update(Payment entity) {
        return super.update(entity);
    }

    @Override
    public String delete(Payment entity) {
        return super.delete(entity);
    }

}
