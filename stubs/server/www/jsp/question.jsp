<!-- stand-in for the backend's page jsp/question.jsp (常见问题) -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>常见问题</title></head>
<body>
<h3>常见问题</h3>
<p><b>多少钱包邮？</b><br>订单商品金额满39元包邮，不满收取6元运费。</p>
<p><b>怎样使用抵扣券？</b><br>确认订单时选择抵扣券，订单金额达到券面要求即可抵扣。</p>
<p><b>什么是拼车奖励？</b><br>付款后选择附近1公里内的老司机为您配送，您和司机都可获得奖励。</p>
<p><b>怎样提现？</b><br>在“我的-奖励余额”中申请提现，金额不少于10元。</p>
</body></html>
