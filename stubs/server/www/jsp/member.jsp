<!-- stand-in for the backend's page jsp/member.jsp (会员协议) -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>会员协议</title></head>
<body>
<h3>会员协议</h3>
<p>1. 注册即成为会员，会员可在本平台购买商品、参与拼车配送并获得奖励。</p>
<p>2. 会员应妥善保管账号、登录密码和支付密码，因个人保管不善造成的损失由会员自行承担。</p>
<p>3. 奖励余额可用于余额支付，满10元可申请提现到支付宝账户。</p>
<p>4. 会员发布的动态和评价应真实合法，平台有权删除违规内容。</p>
</body></html>
