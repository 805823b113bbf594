/orders/order
